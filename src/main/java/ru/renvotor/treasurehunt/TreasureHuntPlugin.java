/*
 * Plugin entry point that wires the parts together: on enable it makes sure config.yml exists,
 * builds ScoreStore, TreasureManager and SetupGUI, registers the listeners and hands the command
 * to TreasureCommand. On disable it stops any running event and then saves the scores.
 */
package ru.renvotor.treasurehunt;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * TreasureHunt — ивент "Охота за сокровищами".
 * Главный класс плагина. Отвечает за каркас: загрузку конфига, регистрацию
 * команд и слушателей, создание менеджеров. Игровая логика живёт в
 * TreasureManager и ScoreStore.
 */
public class TreasureHuntPlugin extends JavaPlugin {

    /** Причина остановки ивента. */
    public enum StopReason {
        COMMAND,
        TIME_UP,
        ALL_FOUND,
        PLUGIN_DISABLE
    }

    private TreasureManager treasureManager;
    private ScoreStore scoreStore;

    @Override
    public void onEnable() {
        // Runs first so that the objects built below can read config.yml.
        saveDefaultConfig();

        // Created before TreasureManager, which receives it in its constructor.
        scoreStore = new ScoreStore(this);
        treasureManager = new TreasureManager(this, scoreStore);
        SetupGUI setupGUI = new SetupGUI(this, treasureManager);

        // Слушатели
        getServer().getPluginManager().registerEvents(new ChestListener(treasureManager), this);
        getServer().getPluginManager().registerEvents(setupGUI, this);

        // Команда
        TreasureCommand executor = new TreasureCommand(this, treasureManager, scoreStore, setupGUI);
        // The same object serves as both executor and tab completer.
        getCommand("treasurehunt").setExecutor(executor);
        getCommand("treasurehunt").setTabCompleter(executor);

        getLogger().info("TreasureHunt включен.");
    }

    @Override
    public void onDisable() {
        // The fields are still null if onEnable never got this far, hence the checks.
        if (treasureManager != null) {
            // No sender is given when stopping, only the PLUGIN_DISABLE reason.
            treasureManager.stopEvent(null, StopReason.PLUGIN_DISABLE);
        }
        if (scoreStore != null) {
            scoreStore.save();
        }
        getLogger().info("TreasureHunt выключен.");
    }

    public TreasureManager getTreasureManager() {
        return treasureManager;
    }

    public ScoreStore getScoreStore() {
        return scoreStore;
    }
}
