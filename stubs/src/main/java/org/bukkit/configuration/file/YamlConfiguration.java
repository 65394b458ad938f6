// Stand-in of the server API: settings stored as a YAML file, through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public YamlConfiguration() {
        this(new LinkedHashMap<>());
    }

    private YamlConfiguration(Map<String, Object> map) {
        super(map);
    }

    /** Reads the file; a missing or unreadable file gives an empty configuration, as the server does. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            Object root = new Yaml().load(in);
            if (root instanceof Map<?, ?> m) config.map.putAll(withStringKeys(m));
        } catch (IOException | RuntimeException e) {
            // This stub logs a warning for every failure, even a missing file, while the server
            // skips a missing file silently and logs other failures as severe.
            Logger.getLogger("YamlConfiguration").warning("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    private static Map<String, Object> withStringKeys(Map<?, ?> raw) {
        Map<String, Object> out = new LinkedHashMap<>();
        raw.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> m ? withStringKeys(m) : v));
        return out;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> m ? new YamlConfiguration((Map<String, Object>) m) : null;
    }

    @Override
    public void save(File file) throws IOException {
        if (file.getParentFile() != null) Files.createDirectories(file.getParentFile().toPath());
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer out = Files.newBufferedWriter(file.toPath())) {
            new Yaml(options).dump(map, out);
        }
    }
}
