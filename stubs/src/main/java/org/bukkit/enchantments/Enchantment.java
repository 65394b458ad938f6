// Stand-in of the server API: the enchantments the plug-in reads and adds.
package org.bukkit.enchantments;

public enum Enchantment {
    UNBREAKING,
    SHARPNESS,
    PROTECTION,
    POWER,
    PIERCING,
    FLAME,
    PUNCH,
    FORTUNE
}
