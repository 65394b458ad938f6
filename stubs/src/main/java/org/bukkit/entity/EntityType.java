// Stand-in of the server API: the kinds of mob the plug-in spawns by type.
package org.bukkit.entity;

public enum EntityType {
    CHICKEN,
    ZOMBIE,
    SKELETON,
    SPIDER,
    PILLAGER,
    VINDICATOR,
    RAVAGER,
    WARDEN
}
