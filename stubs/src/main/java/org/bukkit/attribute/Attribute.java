// Stand-in of the server API: the attributes the plug-in reads and changes.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH,
    ATTACK_SPEED,
    ATTACK_DAMAGE,
    MOVEMENT_SPEED,
    SCALE
}
