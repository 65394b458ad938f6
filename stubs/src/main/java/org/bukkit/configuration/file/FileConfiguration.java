// Stand-in of the server API: settings kept in nested maps, read and written by dotted paths.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration implements ConfigurationSection {
    /** This section's own entries; a nested section is a nested map. */
    protected final Map<String, Object> map;

    protected FileConfiguration(Map<String, Object> map) {
        this.map = map;
    }

    public abstract void save(File file) throws IOException;

    /**
     * For an empty path the server returns the section itself, while this stub looks the path up
     * as a key.
     */
    protected Object get(String path) {
        Object node = map;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> m)) return null;
            node = m.get(part);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        // The server throws IllegalArgumentException for an empty path, while this stub stores it
        // as a key.
        String[] parts = path.split("\\.");
        Map<String, Object> node = map;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = node.get(parts[i]);
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = new LinkedHashMap<String, Object>();
                node.put(parts[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (value == null) node.remove(parts[parts.length - 1]);
        else node.put(parts[parts.length - 1], value);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collectKeys(map, "", deep, keys);
        return keys;
    }

    private static void collectKeys(Map<?, ?> node, String prefix, boolean deep, Set<String> out) {
        for (Map.Entry<?, ?> e : node.entrySet()) {
            String key = prefix + e.getKey();
            out.add(key);
            if (deep && e.getValue() instanceof Map<?, ?> child) collectKeys(child, key + ".", true, out);
        }
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object v = get(path);
        return v != null && !(v instanceof Map) ? v.toString() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }
}
