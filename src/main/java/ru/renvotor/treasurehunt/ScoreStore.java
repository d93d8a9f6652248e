/*
 * Keeps one YAML entry per player UUID, holding the last seen name and a running points total.
 * addPoints changes only the in-memory map, so scores reach disk only when save() runs. getTop and
 * getName read that same map back.
 */
package ru.renvotor.treasurehunt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Очки игроков за всё время и их последние известные имена. Хранятся в scores.yml в папке
 * плагина: загружаются при создании, записываются в save().
 */
public class ScoreStore {

    private final TreasureHuntPlugin plugin;
    private final File file;
    private final YamlConfiguration data;

    public ScoreStore(TreasureHuntPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "scores.yml");
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public void addPoints(Player player, int points) {
        String id = player.getUniqueId().toString();
        data.set(id + ".name", player.getName());
        // A player with no entry starts from 0, so a first 10-point find stores 10 and a second
        // one stores 20.
        data.set(id + ".points", data.getInt(id + ".points", 0) + points);
    }

    /** Highest first, at most limit entries. */
    public List<Map.Entry<UUID, Integer>> getTop(int limit) {
        List<Map.Entry<UUID, Integer>> all = new ArrayList<>();
        for (String id : data.getKeys(false)) {
            // Every top-level key is parsed as a UUID, so a key that is not one makes
            // UUID.fromString throw.
            all.add(Map.entry(UUID.fromString(id), data.getInt(id + ".points", 0)));
        }
        all.sort(Map.Entry.<UUID, Integer>comparingByValue().reversed());
        // A limit above the entry count gives all entries; a limit of 0 gives an empty list.
        return all.subList(0, Math.min(limit, all.size()));
    }

    public String getName(UUID id) {
        return data.getString(id + ".name", id.toString());
    }

    public void save() {
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Не удалось сохранить scores.yml: " + e.getMessage());
        }
    }
}
