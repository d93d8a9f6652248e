/*
 * Lets a player edit a private copy of the event settings in a 27-slot chest menu before saving
 * them or starting the event. open() loads a fresh EventSettings from the config, stores it in
 * sessions under the player's UUID and shows the menu built from it. onClick changes that stored
 * object, then rebuilds the item contents in place so the lore shows the new values. A session
 * ends when the menu closes (onClose) or when the event is started from it. Menus are recognised
 * only by their Holder, so other chest inventories pass through untouched.
 */
package ru.renvotor.treasurehunt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * GUI настройки ивента. ЛКМ увеличивает значение, ПКМ уменьшает,
 * Shift+клик меняет его на крупный шаг. Есть кнопка "запустить сейчас" и кнопка "сохранить как
 * настройки по умолчанию" (запишет в config.yml).
 */
public class SetupGUI implements Listener {

    private static final String TITLE = ChatColor.translateAlternateColorCodes('&', "&6&lНастройка \"Охоты за сокровищами\"");

    private final TreasureHuntPlugin plugin;
    private final TreasureManager treasureManager;
    /**
     * Per-player working copy of the settings; an entry exists only between open() and closing the
     * menu or starting the event.
     */
    private final Map<UUID, EventSettings> sessions = new HashMap<>();

    public SetupGUI(TreasureHuntPlugin plugin, TreasureManager treasureManager) {
        this.plugin = plugin;
        this.treasureManager = treasureManager;
    }

    public void open(Player player) {
        // Each opening starts from the current config values, so unsaved edits from an earlier
        // session are dropped.
        EventSettings s = EventSettings.fromConfig(plugin.getConfig());
        sessions.put(player.getUniqueId(), s);
        player.openInventory(build(s));
    }

    private Inventory build(EventSettings s) {
        // The new Holder instance is what onClick and onClose check for to tell this menu apart
        // from any other inventory with the same title.
        Inventory inv = Bukkit.createInventory(new Holder(), 27, TITLE);

        // Integer division: a duration of 90 seconds is shown as "1 мин", though the stored value
        // stays 90.
        inv.setItem(10, item(Material.CLOCK, "&eДлительность ивента", s.durationSeconds / 60 + " мин", "ЛКМ: +1 мин  ПКМ: -1 мин", "Shift+клик: +5 / -5 мин"));
        inv.setItem(11, item(Material.COMPASS, "&eРадиус поиска от спавна", s.radius + " блоков", "ЛКМ: +25  ПКМ: -25", "Shift+клик: +100 / -100"));
        inv.setItem(12, item(Material.CHEST, "&eМинимум сундуков", String.valueOf(s.minTreasures), "ЛКМ: +1  ПКМ: -1"));
        inv.setItem(13, item(Material.ENDER_CHEST, "&eМаксимум сундуков", String.valueOf(s.maxTreasures), "ЛКМ: +1  ПКМ: -1"));
        inv.setItem(14, item(Material.GOLD_NUGGET, "&eОчков за сундук", String.valueOf(s.pointsPerTreasure), "ЛКМ: +5  ПКМ: -5"));
        inv.setItem(15, item(Material.BELL, "&eКулдаун подсказки", s.hintCooldownSeconds + " сек", "ЛКМ: +5  ПКМ: -5"));
        inv.setItem(16, item(Material.MAP, "&eМин. расстояние между сундуками", s.minDistance + " блоков", "ЛКМ: +5  ПКМ: -5"));

        inv.setItem(20, item(Material.WRITABLE_BOOK, "&bСохранить как значения по умолчанию", "",
                "Запишет текущие настройки в config.yml"));
        inv.setItem(22, item(Material.EMERALD_BLOCK, "&a&lЗАПУСТИТЬ ИВЕНТ", "",
                "Запустит ивент прямо сейчас с этими настройками"));
        inv.setItem(24, item(Material.REDSTONE, "&cСбросить к текущим значениям из config.yml", "", ""));

        return inv;
    }

    /**
     * The value line is left out when value is empty, and so is any empty lore line; the reset
     * button passes both empty, so its lore list is empty.
     */
    private ItemStack item(Material mat, String name, String value, String... lore) {
        ItemStack it = new ItemStack(mat);
        ItemMeta meta = it.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
            List<String> l = new ArrayList<>();
            if (!value.isEmpty()) {
                l.add(ChatColor.GRAY + "Текущее значение: " + ChatColor.WHITE + value);
            }
            for (String line : lore) {
                if (!line.isEmpty()) l.add(ChatColor.DARK_GRAY + line);
            }
            meta.setLore(l);
            it.setItemMeta(meta);
        }
        return it;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // The check comes before cancelling, so only clicks in this menu's view are blocked, which
        // keeps items from being taken out of or placed into it.
        if (!(event.getInventory().getHolder() instanceof Holder)) return;
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        EventSettings s = sessions.get(player.getUniqueId());
        // Without a session there is nothing to edit, for example after the session was already
        // removed.
        if (s == null) return;

        // Raw slots 0 to 26 belong to the menu; clicks in the player's own inventory have higher
        // raw slots and reach the default branch.
        int slot = event.getRawSlot();
        boolean left = event.isLeftClick();
        boolean shift = event.isShiftClick();

        switch (slot) {
            // Example: 900 seconds with a shift right-click gives 900 - 300 = 600; at 120 the same
            // click gives -180, which clamp raises to 60.
            case 10 -> s.durationSeconds = clamp(s.durationSeconds + step(left, shift, 60, 300), 60, 86400);
            case 11 -> s.radius = clamp(s.radius + step(left, shift, 25, 100), 25, 5000);
            case 12 -> {
                s.minTreasures = clamp(s.minTreasures + step(left, shift, 1, 1), 1, 200);
                // Keeps min not above max: with both at 10, a left click makes min 11 and max is
                // pulled up to 11 as well.
                if (s.minTreasures > s.maxTreasures) s.maxTreasures = s.minTreasures;
            }
            case 13 -> {
                s.maxTreasures = clamp(s.maxTreasures + step(left, shift, 1, 1), 1, 200);
                // Mirror rule: lowering max below min drags min down with it.
                if (s.maxTreasures < s.minTreasures) s.minTreasures = s.maxTreasures;
            }
            case 14 -> s.pointsPerTreasure = clamp(s.pointsPerTreasure + step(left, shift, 5, 5), 1, 100000);
            case 15 -> s.hintCooldownSeconds = clamp(s.hintCooldownSeconds + step(left, shift, 5, 5), 0, 3600);
            case 16 -> s.minDistance = clamp(s.minDistance + step(left, shift, 5, 5), 0, 1000);
            case 20 -> {
                // Writes the session values into the in-memory config, and saveConfig then writes
                // the file; the menu is not rebuilt because no value changed.
                s.saveToConfig(plugin.getConfig());
                plugin.saveConfig();
                player.sendMessage(ChatColor.GREEN + "Настройки сохранены в config.yml как значения по умолчанию.");
                return;
            }
            case 22 -> {
                // The click event must not close the inventory, so it closes on the next tick. Closing
                // fires onClose, which also removes the session; the explicit remove does it now.
                Bukkit.getScheduler().runTask(plugin, player::closeInventory);
                sessions.remove(player.getUniqueId());
                // The local s is still passed on after the map entry is removed, so the event
                // starts with the values the player edited.
                TreasureManager.StartResult result = treasureManager.startEvent(player, s);
                notifyStartResult(player, result);
                return;
            }
            case 24 -> {
                EventSettings fresh = EventSettings.fromConfig(plugin.getConfig());
                // Replaces the session object rather than editing it, so every edit made so far is
                // thrown away.
                sessions.put(player.getUniqueId(), fresh);
                // Updating contents in place keeps the same view open, so onClose is not fired and
                // the new session stays.
                player.getOpenInventory().getTopInventory().setContents(build(fresh).getContents());
                return;
            }
            default -> {
                return;
            }
        }
        // Reached only by the value-changing slots; the other slots return early.
        player.getOpenInventory().getTopInventory().setContents(build(s).getContents());
    }

    /**
     * Left click adds the amount and any other click subtracts it; shift picks the larger step.
     */
    private int step(boolean left, boolean shift, int normal, int big) {
        int amount = shift ? big : normal;
        return left ? amount : -amount;
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getInventory().getHolder() instanceof Holder)) return;
        // Closing by any means, including the scheduled close after a start, ends the session.
        sessions.remove(event.getPlayer().getUniqueId());
    }

    private int clamp(int v, int min, int max) {
        // Example: clamp(-180, 60, 86400) gives 60 and clamp(90000, 60, 86400) gives 86400.
        return Math.max(min, Math.min(max, v));
    }

    private void notifyStartResult(Player player, TreasureManager.StartResult result) {
        switch (result) {
            case ALREADY_RUNNING -> player.sendMessage(ChatColor.RED + "Ивент уже запущен.");
            case NO_WORLD -> player.sendMessage(ChatColor.RED + "Указанный мир не найден. Проверьте event.world в config.yml.");
            case NO_SAFE_LOCATIONS -> player.sendMessage(ChatColor.RED + "Не удалось найти безопасные места для сундуков. Попробуйте увеличить радиус.");
            // Any other result gets no message here.
            default -> {
            }
        }
    }

    /**
     * Used only as a marker type for this menu's inventories.
     */
    private static class Holder implements InventoryHolder {
        @Override
        public Inventory getInventory() {
            return null;
        }
    }
}
