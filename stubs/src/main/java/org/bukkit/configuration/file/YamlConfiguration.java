// Stand-in for the Bukkit 1.21 API (not the real one): only the members TreasureHunt calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(map);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists() && new Yaml().load(Files.readString(file.toPath())) instanceof Map<?, ?> m) {
                config.map.putAll((Map<String, Object>) m);
            }
        } catch (IOException e) {
            // Throws in this stub, unlike Bukkit, which logs a read failure and returns an empty
            // configuration.
            throw new UncheckedIOException(e);
        }
        return config;
    }
}
