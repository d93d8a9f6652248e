// Stand-in for the Bukkit 1.21 API (not the real one): only the members TreasureHunt calls.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    void set(String path, Object value);

    String getString(String path, String def);

    int getInt(String path, int def);

    ConfigurationSection getConfigurationSection(String path);

    List<Map<?, ?>> getMapList(String path);
}
