/*
 * Runs a timed treasure hunt: startEvent picks a world, scatters chests at random dry spots around
 * its spawn, fills and tags each chest one tick later, and starts a once-per-second countdown.
 * onTreasureFound turns a tracked chest into dropped loot and awards points to both the per-event
 * map and the ScoreStore. The event ends when the last chest is found, when time runs out, or when
 * stopEvent is called directly. stopEvent handles every ending: it removes any chest blocks still
 * standing and announces the top scorer, except on plugin disable. giveHint reports the rough
 * direction and distance to the nearest remaining chest, limited by a per-player cooldown.
 */
package ru.renvotor.treasurehunt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class TreasureManager {

    private final TreasureHuntPlugin plugin;
    private final ScoreStore scoreStore;
    /**
     * Persistent-data key that marks a chest as treasure. placeTreasureChest writes it and
     * isTreasureChest reads it.
     */
    private final NamespacedKey treasureKey;
    private boolean running = false;
    /**
     * Block positions of chests still in play, one block above the ground. Lookups rely on
     * Location equality (world, coordinates, yaw, pitch), which matches because both stored and
     * looked-up locations use integer coordinates and zero rotation.
     */
    private final Set<Location> activeTreasures = new HashSet<>();
    /**
     * Can drop below the number placed if a chest vanishes before its delayed fill task runs.
     */
    private int totalTreasures = 0;
    private int foundTreasures = 0;
    private int remainingSeconds = 0;
    /**
     * Points earned during the current event only, used to pick the winner. Cleared at each start,
     * while ScoreStore keeps the lasting totals.
     */
    private final Map<UUID, Integer> sessionScores = new HashMap<>();
    /**
     * Time in milliseconds of each player's last accepted hint request.
     */
    private final Map<UUID, Long> hintCooldowns = new HashMap<>();
    /**
     * Settings of the current or last event. They stay null until the first successful start, so
     * point and cooldown lookups fall back to config.
     */
    private EventSettings activeSettings;
    private BukkitTask timerTask;

    public TreasureManager(TreasureHuntPlugin plugin, ScoreStore scoreStore) {
        this.plugin = plugin;
        this.scoreStore = scoreStore;
        this.treasureKey = new NamespacedKey(plugin, "treasure_chest");
    }

    public boolean isRunning() {
        return running;
    }

    public int getFoundTreasures() {
        return foundTreasures;
    }

    public int getTotalTreasures() {
        return totalTreasures;
    }

    public StartResult startEvent(CommandSender starter) {
        // Builds settings from the current config on every call, so config reloads take effect at
        // the next start.
        return startEvent(starter, EventSettings.fromConfig(plugin.getConfig()));
    }

    public StartResult startEvent(CommandSender starter, EventSettings settings) {
        if (running) {
            return StartResult.ALREADY_RUNNING;
        }
        ConfigurationSection eventCfg = plugin.getConfig().getConfigurationSection("event");
        // The world always comes from config, even when settings are passed in. An empty or absent
        // name selects the first loaded world.
        String worldName = eventCfg.getString("world", "");
        World world = (worldName == null || worldName.isEmpty())
                ? Bukkit.getWorlds().get(0)
                : Bukkit.getWorld(worldName);
        if (world == null) {
            return StartResult.NO_WORLD;
        }

        int radius = settings.radius;
        int minDistance = settings.minDistance;
        int minTreasures = settings.minTreasures;
        int maxTreasures = settings.maxTreasures;
        int durationSeconds = settings.durationSeconds;

        // Inclusive random count. For example, min 3 and max 5 gives nextInt(3, 6), which is 3, 4
        // or 5. If min is not below max, min is used as is.
        int wanted = minTreasures >= maxTreasures
                ? minTreasures
                : ThreadLocalRandom.current().nextInt(minTreasures, maxTreasures + 1);

        // Previous event state is wiped only after the running check, so a refused start leaves a
        // live event untouched.
        activeTreasures.clear();
        sessionScores.clear();
        hintCooldowns.clear();
        foundTreasures = 0;

        List<Location> placed = new ArrayList<>();
        // Each chest gets up to 60 random tries. A chest that finds no spot is skipped, so fewer
        // chests than wanted may be placed.
        int attemptsPerChest = 60;
        for (int i = 0; i < wanted; i++) {
            Location loc = findSafeLocation(world, radius, minDistance, placed, attemptsPerChest);
            if (loc != null) {
                placeTreasureChest(loc);
                placed.add(loc);
            }
        }
        totalTreasures = placed.size();
        // Tracking is filled before the next tick, when each chest's delayed check may remove its
        // own entry again.
        activeTreasures.addAll(placed);
        plugin.getLogger().info("[TreasureHunt] Запрошено сундуков: " + wanted
                + ", успешно размещено: " + totalTreasures);

        // With nothing placed, running stays false and no timer starts. The cleared scores and
        // cooldowns stay cleared.
        if (totalTreasures == 0) {
            return StartResult.NO_SAFE_LOCATIONS;
        }

        // Must be set before startTimer, because the timer task cancels itself as soon as it sees
        // running false.
        running = true;
        activeSettings = settings;
        remainingSeconds = durationSeconds;
        startTimer();

        // Duration is shown in whole minutes by integer division, so 150 seconds displays as 2.
        broadcast(msg("started")
                .replace("%amount%", String.valueOf(totalTreasures))
                .replace("%duration%", String.valueOf(durationSeconds / 60)));

        if (placed.size() < wanted) {
            broadcast(msg("no-safe-spot").replace("%count%", String.valueOf(wanted - placed.size())));
        }
        return StartResult.OK;
    }

    public void stopEvent(CommandSender stopper, TreasureHuntPlugin.StopReason reason) {
        // Calling this when idle does nothing. Only a COMMAND stop with a known sender is told
        // that no event is running.
        if (!running) {
            if (reason == TreasureHuntPlugin.StopReason.COMMAND && stopper != null) {
                stopper.sendMessage(msg("no-event"));
            }
            return;
        }
        // Clearing the flag and the timer first keeps a pending timer tick from stopping the event
        // a second time.
        running = false;
        cancelTimer();

        for (Location loc : activeTreasures) {
            Block block = loc.getBlock();
            // Only blocks that are still chests are removed, so anything else now at a tracked
            // spot is left alone.
            if (block.getType() == Material.CHEST) {
                block.setType(Material.AIR);
            }
        }
        activeTreasures.clear();

        if (reason == TreasureHuntPlugin.StopReason.PLUGIN_DISABLE) {
            // Тихое завершение при выключении плагина
            return;
        }

        // ALL_FOUND has no message of its own here but still reaches the winner announcement.
        if (reason == TreasureHuntPlugin.StopReason.TIME_UP) {
            broadcast(msg("time-up")
                    .replace("%found%", String.valueOf(foundTreasures))
                    .replace("%total%", String.valueOf(totalTreasures)));
        } else if (reason == TreasureHuntPlugin.StopReason.COMMAND) {
            broadcast(msg("stopped"));
        }

        announceWinner();
    }

    private void announceWinner() {
        UUID winner = null;
        // Starting at -1 lets a player with zero points still win. The strict comparison gives a
        // tie to whichever entry the HashMap yields first.
        int best = -1;
        for (Map.Entry<UUID, Integer> entry : sessionScores.entrySet()) {
            if (entry.getValue() > best) {
                best = entry.getValue();
                winner = entry.getKey();
            }
        }
        if (winner == null) {
            broadcast(msg("no-winner"));
            return;
        }
        String name = scoreStore.getName(winner);
        broadcast(msg("winner").replace("%player%", name).replace("%points%", String.valueOf(best)));
    }

    private void startTimer() {
        cancelTimer();
        // First runs after 20 ticks, then every 20 ticks. At normal server speed that is once per
        // second.
        timerTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (!running) {
                    cancel();
                    return;
                }
                remainingSeconds--;
                // The counter is decremented before checking. At 60 the warning shows "1", and at
                // 30 and 10 it shows "<1". A duration of zero or less ends the event on the first
                // tick.
                if (remainingSeconds == 60 || remainingSeconds == 30 || remainingSeconds == 10) {
                    broadcast(msg("time-warning").replace("%minutes%",
                            remainingSeconds >= 60 ? String.valueOf(remainingSeconds / 60) : "<1"));
                }
                if (remainingSeconds <= 0) {
                    // The task cancels itself before stopping. stopEvent then cancels it again
                    // through cancelTimer and clears the field.
                    cancel();
                    stopEvent(null, TreasureHuntPlugin.StopReason.TIME_UP);
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    private void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    // Ищет подходящее место для сундука: подальше от других точек
    private Location findSafeLocation(World world, int radius, int minDistance,
                                      List<Location> existing, int attempts) {
        // Candidates are random points around the world spawn, not around any player.
        Location spawn = world.getSpawnLocation();
        for (int attempt = 0; attempt < attempts; attempt++) {
            double angle = ThreadLocalRandom.current().nextDouble(0, Math.PI * 2);
            // Distance is uniform in [0, radius), so chests cluster more densely near spawn than a
            // uniform spread over the area would. The radius must be positive or nextDouble
            // throws.
            double dist = ThreadLocalRandom.current().nextDouble(0, radius);
            // Rounds to the nearest block. For example, spawn X 100.5 plus an offset of 3.2 gives
            // 103.7, which rounds to 104.
            int x = (int) Math.round(spawn.getX() + Math.cos(angle) * dist);
            int z = (int) Math.round(spawn.getZ() + Math.sin(angle) * dist);

            // Загружаем чанк (если был выгружен), чтобы блоки читались корректно
            world.getChunkAt(x >> 4, z >> 4);

            int y = world.getHighestBlockYAt(x, z);
            Block ground = world.getBlockAt(x, y, z);

            // Исключаем воду и лаву
            if (ground.isLiquid()) {
                continue;
            }
            if (!ground.getType().isSolid()) {
                continue;
            }
            // Нужны 2 свободных блока выше поверхности
            Block above1 = world.getBlockAt(x, y + 1, z);
            Block above2 = world.getBlockAt(x, y + 2, z);
            if (!above1.getType().isAir() || !above2.getType().isAir()) {
                continue;
            }
            if (world.getHighestBlockYAt(x, z) > y) {
                continue;
            }

            // The chest goes into the first air block above the solid ground.
            Location candidate = new Location(world, x, y + 1, z);

            boolean tooClose = false;
            for (Location other : existing) {
                // Compares squared distances to avoid a square root. minDistance 10 means any
                // point within 100 squared is too close. The cast keeps the product from
                // overflowing int.
                if (other.getWorld().equals(candidate.getWorld())
                        && other.distanceSquared(candidate) < (double) minDistance * minDistance) {
                    tooClose = true;
                    break;
                }
            }
            if (tooClose) {
                continue;
            }
            return candidate;
        }
        // Null after every attempt fails. The caller then skips this chest.
        return null;
    }

    private void placeTreasureChest(Location location) {
        Block block = location.getBlock();
        Material before = block.getType();
        // The chest is not yet filled or tagged. Until the task below runs, isTreasureChest
        // returns false for it.
        block.setType(Material.CHEST, true);
        plugin.getLogger().info("[TreasureHunt] Ставлю сундук в " + formatLoc(location)
                + " (было: " + before + ", стало: " + block.getType() + ")");
        // Даём миру один тик, затем проверяем блок и читаем его state.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (block.getType() != Material.CHEST) {
                plugin.getLogger().warning("[TreasureHunt] Через тик блок в " + formatLoc(location)
                        + " уже не сундук (" + block.getType() + ") - похоже, его что-то сломало "
                        + "(физика/другой плагин/явление мира). Сокровище пропущено.");
                // The remove check means totalTreasures is only decremented if the spot was still
                // tracked. stopEvent may already have cleared it.
                if (activeTreasures.remove(location)) {
                    totalTreasures--;
                }
                return;
            }
            BlockState state = block.getState();
            if (state instanceof Chest) {
                Chest chest = (Chest) state;
                fillWithLoot(chest.getBlockInventory());
                chest.getPersistentDataContainer().set(treasureKey, PersistentDataType.BYTE, (byte) 1);
                // Forces the snapshot, including the tag, back onto the block without physics
                // updates.
                chest.update(true, false);
                plugin.getLogger().info("[TreasureHunt] Сундук в " + formatLoc(location)
                        + " заполнен и помечен как сокровище.");
                location.getWorld().spawnParticle(Particle.HAPPY_VILLAGER,
                        location.clone().add(0.0, 0.5, 0.0), 20, 0.3, 0.3, 0.3);
            } else {
                plugin.getLogger().warning("[TreasureHunt] Блок в " + formatLoc(location)
                        + " типа CHEST, но getState() не вернул Chest.");
            }
        });
    }

    private String formatLoc(Location loc) {
        // Produces text like "world 12,64,-30" for log lines.
        return loc.getWorld().getName() + " " + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
    }

    private void fillWithLoot(Inventory inventory) {
        List<Map<?, ?>> rewardsRaw = plugin.getConfig().getMapList("rewards");
        boolean placedAny = false;

        // Shuffles a copy, so the config order does not decide which items claim slots first when
        // the chest fills up.
        List<Map<?, ?>> shuffled = new ArrayList<>(rewardsRaw);
        Collections.shuffle(shuffled);

        for (Map<?, ?> reward : shuffled) {
            int chance = asInt(reward.get("chance"), 25);
            // The chance is a whole percent. With chance 40, only rolls 0 to 39 out of 0 to 99
            // pass. Entries without a numeric chance use 25.
            if (ThreadLocalRandom.current().nextInt(100) >= chance) {
                continue;
            }
            ItemStack item = buildRewardItem(reward);
            if (item == null) {
                continue;
            }
            addToRandomEmptySlot(inventory, item);
            placedAny = true;
        }

        // If no roll succeeded or no item could be built, one random entry is forced in. That
        // entry may still be invalid and leave the chest empty. An empty reward list always leaves
        // the chest empty.
        if (!placedAny && !rewardsRaw.isEmpty()) {
            Map<?, ?> fallback = rewardsRaw.get(ThreadLocalRandom.current().nextInt(rewardsRaw.size()));
            ItemStack item = buildRewardItem(fallback);
            if (item != null) {
                addToRandomEmptySlot(inventory, item);
            }
        }
    }

    private ItemStack buildRewardItem(Map<?, ?> reward) {
        Object materialObj = reward.get("material");
        if (materialObj == null) return null;
        Material material = Material.matchMaterial(String.valueOf(materialObj));
        if (material == null) {
            plugin.getLogger().warning("Неизвестный материал в config.yml (rewards): " + materialObj);
            return null;
        }
        int min = asInt(reward.get("min-amount"), 1);
        // If max is missing it defaults to min (at least 1). For example, min 2 and max 5 gives 2
        // to 5.
        int max = asInt(reward.get("max-amount"), Math.max(min, 1));
        int amount = min >= max ? min : ThreadLocalRandom.current().nextInt(min, max + 1);
        // Clamps the amount to between 1 and the material's stack size. For example, 100 of a
        // 64-stack item becomes 64, and 0 becomes 1.
        amount = Math.max(1, Math.min(amount, material.getMaxStackSize()));
        return new ItemStack(material, amount);
    }

    private int asInt(Object o, int def) {
        // Only real numbers count, so a quoted "5" yields the default. A fractional value like 2.9
        // truncates to 2.
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        return def;
    }

    private void addToRandomEmptySlot(Inventory inventory, ItemStack item) {
        List<Integer> emptySlots = new ArrayList<>();
        for (int i = 0; i < inventory.getSize(); i++) {
            // A slot counts as empty only when getItem returns null.
            if (inventory.getItem(i) == null) {
                emptySlots.add(i);
            }
        }
        if (emptySlots.isEmpty()) {
            // A full chest falls back to addItem, which can merge the item into matching stacks.
            inventory.addItem(item);
            return;
        }
        int slot = emptySlots.get(ThreadLocalRandom.current().nextInt(emptySlots.size()));
        inventory.setItem(slot, item);
    }

    public boolean isTreasureChest(Chest chest) {
        Byte value = chest.getPersistentDataContainer().get(treasureKey, PersistentDataType.BYTE);
        // Chests without the key, or with any other value, are not treasure.
        return value != null && value == (byte) 1;
    }

    public void onTreasureFound(Player player, Block block) {
        if (!running) {
            return;
        }
        Location loc = block.getLocation();
        // Removing first makes a repeat call for the same block a no-op, so a chest can award
        // points only once.
        if (!activeTreasures.remove(loc)) {
            return;
        }

        // Сохраняем содержимое перед тем как ломать блок, чтобы оно не потерялось.
        List<ItemStack> loot = new ArrayList<>();
        BlockState state = block.getState();
        if (state instanceof Chest) {
            Chest chest = (Chest) state;
            Inventory inv = chest.getBlockInventory();
            for (ItemStack item : inv.getContents()) {
                if (item != null) {
                    loot.add(item);
                }
            }
            // The inventory is emptied before the block is removed, so the items exist only as the
            // drops spawned below.
            inv.clear();
        }

        block.setType(Material.AIR);

        // Drops from the block's center, slightly above its base corner.
        Location dropLoc = loc.clone().add(0.5, 0.3, 0.5);
        for (ItemStack item : loot) {
            block.getWorld().dropItemNaturally(dropLoc, item);
        }

        // Столб частиц и звук повышения уровня вместо обычного ломания блока.
        playBeaconBeam(loc);
        block.getWorld().playSound(loc, Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.2f);

        int points = (activeSettings != null)
                ? activeSettings.pointsPerTreasure
                : plugin.getConfig().getInt("event.points-per-treasure", 10);
        // Adds to the existing session total, so two finds at 10 points each give 20.
        sessionScores.merge(player.getUniqueId(), points, Integer::sum);
        scoreStore.addPoints(player, points);
        foundTreasures++;

        broadcast(msg("found")
                .replace("%player%", player.getName())
                .replace("%points%", String.valueOf(points)));

        // Finding the last tracked chest ends the event with ALL_FOUND, which also announces the
        // winner.
        if (activeTreasures.isEmpty()) {
            stopEvent(null, TreasureHuntPlugin.StopReason.ALL_FOUND);
        }
    }

    // Поднимающийся столб частиц — зрелищное "вспыхивание" над сундуком после того, как его нашли.
    private void playBeaconBeam(Location loc) {
        final World world = loc.getWorld();
        final Location base = loc.clone().add(0.5, 0.1, 0.5);
        new BukkitRunnable() {
            int elapsedTicks = 0;
            // The task runs every 2 ticks for 60 ticks, which is 30 runs or about 3 seconds. Each
            // run draws a vertical line of about 63 motionless particles, one every 0.4 blocks up
            // to 25 blocks.
            final int durationTicks = 60;
            final int heightBlocks = 25;

            @Override
            public void run() {
                if (elapsedTicks >= durationTicks) {
                    cancel();
                    return;
                }
                for (double y = 0.0; y < heightBlocks; y += 0.4) {
                    world.spawnParticle(Particle.END_ROD, base.getX(), base.getY() + y, base.getZ(),
                            1, 0.0, 0.0, 0.0, 0.0);
                }
                elapsedTicks += 2;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    public HintResult giveHint(Player player) {
        if (!running) {
            return HintResult.NO_EVENT;
        }
        if (activeTreasures.isEmpty()) {
            return HintResult.NO_TREASURES_LEFT;
        }

        int cooldownSeconds = (activeSettings != null)
                ? activeSettings.hintCooldownSeconds
                : plugin.getConfig().getInt("event.hint-cooldown-seconds", 20);
        long now = System.currentTimeMillis();
        // The cooldown is measured only from accepted requests. Refused requests do not reset it.
        Long last = hintCooldowns.get(player.getUniqueId());
        if (last != null) {
            long elapsedMs = now - last;
            long remainingMs = cooldownSeconds * 1000L - elapsedMs;
            if (remainingMs > 0) {
                player.sendMessage(msg("hint-cooldown")
                        .replace("%seconds%", String.valueOf((remainingMs + 999L) / 1000L)));
                return HintResult.ON_COOLDOWN;
            }
        }
        // The timestamp is stored before the search, so a request that finds nothing in the
        // player's world still starts the cooldown.
        hintCooldowns.put(player.getUniqueId(), now);

        Location playerLoc = player.getLocation();
        Location nearest = null;
        double nearestDistSq = Double.MAX_VALUE;
        for (Location loc : activeTreasures) {
            // Chests in other worlds are ignored. If all remaining chests are elsewhere, the
            // result is NO_TREASURES_LEFT.
            if (!loc.getWorld().equals(playerLoc.getWorld())) {
                continue;
            }
            double distSq = loc.distanceSquared(playerLoc);
            if (distSq < nearestDistSq) {
                nearestDistSq = distSq;
                nearest = loc;
            }
        }
        if (nearest == null) {
            return HintResult.NO_TREASURES_LEFT;
        }

        // Straight-line distance, including height difference, rounded to whole blocks.
        int distance = (int) Math.round(Math.sqrt(nearestDistSq));
        String direction = compassDirection(playerLoc, nearest);
        player.sendMessage(msg("hint")
                .replace("%direction%", direction)
                .replace("%distance%", String.valueOf(distance)));
        return HintResult.OK;
    }

    // Возвращает примерное направление по 8 сторонам света, куда лежит сундук
    private String compassDirection(Location from, Location to) {
        double dx = to.getX() - from.getX();
        double dz = to.getZ() - from.getZ();
        // В Minecraft: -Z = север, +Z = юг, +X = восток, -X = запад
        double angle = Math.toDegrees(Math.atan2(dx, -dz)); // 0 = север, 90 = восток, направление по часовой
        if (angle < 0) {
            angle += 360;
        }
        String[] directions = {"С", "СВ", "В", "ЮВ", "Ю", "ЮЗ", "З", "СЗ"};
        // Each sector is 45 degrees wide and centered on its direction. For example, dx 10 and dz
        // -10 gives 45 degrees, which is index 1. 350 degrees rounds to 8, and the modulo wraps it
        // back to index 0, north.
        int index = (int) Math.round(angle / 45.0) % 8;
        return directions[index];
    }

    private void broadcast(String message) {
        // Sends to every online player.
        Bukkit.broadcastMessage(message);
    }

    private String msg(String key) {
        String prefix = color(plugin.getConfig().getString("messages.prefix", ""));
        // A missing message key falls back to the key text itself, so the result is never null.
        // Ampersand color codes are translated in both parts.
        String raw = plugin.getConfig().getString("messages." + key, key);
        return prefix + color(raw);
    }

    public String rawMessage(String key) {
        // Same lookup as msg but without the prefix.
        return color(plugin.getConfig().getString("messages." + key, key));
    }

    private String color(String s) {
        // Null becomes an empty string before translation.
        return ChatColor.translateAlternateColorCodes('&', s == null ? "" : s);
    }

    public enum StartResult {
        /**
         * NO_WORLD means the configured world is not loaded. NO_SAFE_LOCATIONS means no chest
         * could be placed at all.
         */
        OK, ALREADY_RUNNING, NO_WORLD, NO_SAFE_LOCATIONS
    }

    public enum HintResult {
        OK, NO_EVENT, NO_TREASURES_LEFT, ON_COOLDOWN
    }
}
