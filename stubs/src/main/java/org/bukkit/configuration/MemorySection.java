// Stand-in for the Bukkit 1.21 API (not the real one): only the members TreasureHunt calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section over a map of YAML values; a path's parts are joined with dots. */
public class MemorySection implements ConfigurationSection {
    protected Map<String, Object> map = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    private static MemorySection of(Map<?, ?> map) {
        MemorySection section = new MemorySection();
        section.map = (Map<String, Object>) map;
        return section;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        // Ignores deep and gives only top-level keys, unlike Bukkit, which also lists nested paths
        // when deep is true.
        return map.keySet();
    }

    public Object get(String path) {
        String[] p = path.split("\\.", 2);
        Object value = map.get(p[0]);
        if (p.length == 1) {
            return value;
        }
        return value instanceof Map<?, ?> m ? of(m).get(p[1]) : null;
    }

    @Override
    public void set(String path, Object value) {
        String[] p = path.split("\\.", 2);
        if (p.length == 1) {
            // Stores a null value as an entry, unlike Bukkit, where setting null removes the path.
            map.put(path, value);
            return;
        }
        if (!(map.get(p[0]) instanceof Map<?, ?>)) {
            map.put(p[0], new LinkedHashMap<String, Object>());
        }
        of((Map<?, ?>) map.get(p[0])).set(p[1], value);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    @Override
    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> m ? of(m) : null;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                if (value instanceof Map<?, ?> m) {
                    list.add(m);
                }
            }
        }
        return list;
    }
}
