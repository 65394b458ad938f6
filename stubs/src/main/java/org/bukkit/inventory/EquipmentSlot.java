// Stand-in of the server API: the slots an entity wears or holds things in.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND,
    OFF_HAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
