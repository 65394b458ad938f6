// Stand-in of the server API: anything that carries a plug-in's own tagged values.
package org.bukkit.persistence;

public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
