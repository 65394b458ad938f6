// Stand-in of the server API: the potion effects the plug-in gives and checks.
package org.bukkit.potion;

public enum PotionEffectType {
    ABSORPTION,
    BLINDNESS,
    DOLPHINS_GRACE,
    FIRE_RESISTANCE,
    HASTE,
    HEALTH_BOOST,
    HERO_OF_THE_VILLAGE,
    HUNGER,
    INSTANT_DAMAGE,
    INVISIBILITY,
    JUMP_BOOST,
    POISON,
    REGENERATION,
    RESISTANCE,
    SATURATION,
    SLOWNESS,
    SLOW_FALLING,
    SPEED,
    STRENGTH,
    WEAKNESS
}
