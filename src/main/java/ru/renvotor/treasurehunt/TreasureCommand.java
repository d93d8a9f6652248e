/*
 * Handles the /treasurehunt command and its tab completion by sending the first argument to one
 * handler per subcommand. start, stop, reload and setup need treasurehunt.admin; hint and top need
 * treasurehunt.use, and hint and setup also require the sender to be a player. Start, stop and
 * hint are handed to TreasureManager, top reads ScoreStore, and setup opens SetupGUI. Every text
 * except a few fixed error lines comes from the messages section of the live config, read anew on
 * each call, so a reload takes effect at once.
 */
package ru.renvotor.treasurehunt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Команды: /treasurehunt {start, stop, hint, top, reload, setup}.
 */
public class TreasureCommand implements CommandExecutor, TabCompleter {

    private final TreasureHuntPlugin plugin;
    private final TreasureManager treasureManager;
    private final ScoreStore scoreStore;
    private final SetupGUI setupGUI;

    public TreasureCommand(TreasureHuntPlugin plugin, TreasureManager treasureManager,
                           ScoreStore scoreStore, SetupGUI setupGUI) {
        this.plugin = plugin;
        this.treasureManager = treasureManager;
        this.scoreStore = scoreStore;
        this.setupGUI = setupGUI;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /treasurehunt is answered with the unknown-command message.
        if (args.length == 0) {
            sender.sendMessage(color(msg("unknown-command")));
            return true;
        }

        // Matching ignores case, so "START" and "Start" both run start.
        switch (args[0].toLowerCase()) {
            case "start" -> handleStart(sender);
            case "stop" -> handleStop(sender);
            case "hint" -> handleHint(sender);
            case "top" -> handleTop(sender);
            case "reload" -> handleReload(sender);
            case "setup" -> handleSetup(sender);
            default -> sender.sendMessage(color(msg("unknown-command")));
        }
        // Always true, so Bukkit never prints the command's usage text, even for unknown
        // subcommands.
        return true;
    }

    private void handleStart(CommandSender sender) {
        if (!sender.hasPermission("treasurehunt.admin")) {
            sender.sendMessage(color(msg("no-permission")));
            return;
        }
        // Called without settings, unlike the setup menu, which passes its edited EventSettings.
        TreasureManager.StartResult result = treasureManager.startEvent(sender);
        switch (result) {
            case ALREADY_RUNNING -> sender.sendMessage(color(msg("already-running")));
            case NO_WORLD -> sender.sendMessage(color("&cУказанный мир не найден. Проверьте event.world в config.yml."));
            case NO_SAFE_LOCATIONS -> sender.sendMessage(color("&cНе удалось найти безопасные места для сундуков. Попробуйте увеличить radius-from-spawn."));
            // Any other result gets no reply from this method.
            default -> {
            }
        }
    }

    private void handleStop(CommandSender sender) {
        if (!sender.hasPermission("treasurehunt.admin")) {
            sender.sendMessage(color(msg("no-permission")));
            return;
        }
        treasureManager.stopEvent(sender, TreasureHuntPlugin.StopReason.COMMAND);
    }

    private void handleHint(CommandSender sender) {
        // Hints are per player, so senders like the console are refused.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(color("&cЭту команду может использовать только игрок."));
            return;
        }
        if (!player.hasPermission("treasurehunt.use")) {
            player.sendMessage(color(msg("no-permission")));
            return;
        }

        TreasureManager.HintResult result = treasureManager.giveHint(player);
        switch (result) {
            case NO_EVENT -> player.sendMessage(color(msg("no-event")));
            case NO_TREASURES_LEFT -> player.sendMessage(color(msg("no-more-hints")));
            // Other hint results get no reply here.
            default -> {
            }
        }
    }

    private void handleTop(CommandSender sender) {
        if (!sender.hasPermission("treasurehunt.use")) {
            sender.sendMessage(color(msg("no-permission")));
            return;
        }
        // Asks for at most ten entries; places are numbered from 1 in the order the list is
        // returned.
        List<Map.Entry<UUID, Integer>> top = scoreStore.getTop(10);
        sender.sendMessage(color(msg("top-header")));
        if (top.isEmpty()) {
            sender.sendMessage(color(msg("top-empty")));
            return;
        }
        int place = 1;
        for (Map.Entry<UUID, Integer> entry : top) {
            String line = msg("top-entry")
                    .replace("%place%", String.valueOf(place))
                    .replace("%player%", scoreStore.getName(entry.getKey()))
                    .replace("%points%", String.valueOf(entry.getValue()));
            sender.sendMessage(color(line));
            place++;
        }
    }

    private void handleSetup(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(color("&cЭту команду может использовать только игрок."));
            return;
        }
        if (!player.hasPermission("treasurehunt.admin")) {
            player.sendMessage(color(msg("no-permission")));
            return;
        }
        // The menu starts from the current config values and not from any earlier unsaved edit.
        setupGUI.open(player);
    }

    private void handleReload(CommandSender sender) {
        if (!sender.hasPermission("treasurehunt.admin")) {
            sender.sendMessage(color(msg("no-permission")));
            return;
        }
        // Re-reads config.yml from disk; later msg() calls and new setup menus then see the
        // reloaded values.
        plugin.reloadConfig();
        sender.sendMessage(color(msg("reloaded")));
    }

    private String msg(String key) {
        // Prefix plus message; a missing key falls back to the key itself, so a missing
        // messages.no-event yields the prefix followed by "no-event".
        return plugin.getConfig().getString("messages.prefix", "")
                + plugin.getConfig().getString("messages." + key, key);
    }

    private String color(String s) {
        // Null becomes an empty string, so a missing text never throws here.
        return ChatColor.translateAlternateColorCodes('&', s == null ? "" : s);
    }

    private static final List<String> SUBCOMMANDS = List.of("start", "stop", "hint", "top", "reload", "setup");

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed; the partial is lowercased, so "St" offers start
        // and stop.
        if (args.length == 1) {
            String partial = args[0].toLowerCase();
            return SUBCOMMANDS.stream()
                    .filter(s -> s.startsWith(partial))
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }
}
