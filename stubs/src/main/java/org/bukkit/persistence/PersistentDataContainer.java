// Stand-in of the server API: tagged values kept on an entity or an item.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, type.getComplexType().cast(value));
    }

    /** The stored value, or null; a value stored as another type fails as on the server. */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        if (v != null && !type.getComplexType().isInstance(v)) {
            throw new IllegalArgumentException(key + " holds a " + v.getClass().getSimpleName());
        }
        return type.getComplexType().cast(v);
    }

    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C def) {
        C v = get(key, type);
        return v != null ? v : def;
    }

    public boolean has(NamespacedKey key) {
        return values.containsKey(key);
    }

    /** A copy, for items, whose meta is handed out by value. */
    public PersistentDataContainer copy() {
        PersistentDataContainer c = new PersistentDataContainer();
        c.values.putAll(values);
        return c;
    }
}
