package ru.renvotor.treasurehunt;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Единый набор настроек ивента. Используется и для запуска, и для
 * редактирования в GUI (/treasurehunt setup): стартовые значения берутся из config.yml,
 * а /treasurehunt setup позволяет поменять их на лету перед запуском.
 */
public class EventSettings {

    /** длительность в секундах */
    public int durationSeconds;
    public int radius;
    public int minDistance;
    public int minTreasures;
    public int maxTreasures;
    /** кулдаун между подсказками в секундах */
    public int hintCooldownSeconds;
    public int pointsPerTreasure;

    /**
     * Missing keys fall back to the defaults shown here; values are read as-is with no range or
     * min/max check, unlike the GUI.
     */
    public static EventSettings fromConfig(FileConfiguration c) {
        EventSettings s = new EventSettings();
        s.durationSeconds = c.getInt("event.duration-seconds", 900);
        s.radius = c.getInt("event.radius-from-spawn", 250);
        s.minDistance = c.getInt("event.min-distance-between-chests", 20);
        s.minTreasures = c.getInt("event.min-treasures", 5);
        s.maxTreasures = c.getInt("event.max-treasures", 10);
        s.hintCooldownSeconds = c.getInt("event.hint-cooldown-seconds", 20);
        s.pointsPerTreasure = c.getInt("event.points-per-treasure", 10);
        return s;
    }

    /**
     * Only updates the in-memory config; the caller must call saveConfig() to write config.yml.
     */
    public void saveToConfig(FileConfiguration c) {
        c.set("event.duration-seconds", durationSeconds);
        c.set("event.radius-from-spawn", radius);
        c.set("event.min-distance-between-chests", minDistance);
        c.set("event.min-treasures", minTreasures);
        c.set("event.max-treasures", maxTreasures);
        c.set("event.hint-cooldown-seconds", hintCooldownSeconds);
        c.set("event.points-per-treasure", pointsPerTreasure);
    }
}
