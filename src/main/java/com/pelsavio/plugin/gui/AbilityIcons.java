/*
 * Maps each ability to the item material shown for it in the GUIs. The table is built once when
 * the class loads and cannot be changed afterwards. The iconFor method is the only way to read it,
 * and it substitutes PAPER for any ability that has no entry.
 */
package com.pelsavio.plugin.gui;

import com.pelsavio.plugin.AbilityType;

import org.bukkit.Material;

public class AbilityIcons {

    /**
     * Holds one entry for each of the 48 AbilityType constants, in the enum's declaration order.
     * No two abilities share a material. Map.ofEntries throws an exception at class initialisation
     * if a key is repeated, so listing an ability twice fails at load time instead of silently
     * replacing an icon. A constant added to AbilityType needs an entry here, or it shows as
     * paper.
     */
    private static final java.util.Map<AbilityType, Material> ICONS = java.util.Map.ofEntries(
        java.util.Map.entry(AbilityType.LUCKY, Material.RABBIT_FOOT),
        java.util.Map.entry(AbilityType.RAPID, Material.FEATHER),
        java.util.Map.entry(AbilityType.LIVELY, Material.GOLDEN_APPLE),
        java.util.Map.entry(AbilityType.TACTICAL, Material.SUGAR),
        java.util.Map.entry(AbilityType.DURABLE, Material.SHIELD),
        java.util.Map.entry(AbilityType.IMMORTAL, Material.TOTEM_OF_UNDYING),
        java.util.Map.entry(AbilityType.BERSERK, Material.BLAZE_POWDER),
        java.util.Map.entry(AbilityType.SUPERSONIC, Material.SCULK_SENSOR),
        java.util.Map.entry(AbilityType.HEROIC, Material.IRON_INGOT),
        java.util.Map.entry(AbilityType.COWARDLY, Material.TNT),
        java.util.Map.entry(AbilityType.NULLIFIED, Material.BARRIER),
        java.util.Map.entry(AbilityType.PARALYZED, Material.COBWEB),
        java.util.Map.entry(AbilityType.REPLICATED, Material.ENDER_EYE),
        java.util.Map.entry(AbilityType.HAUNTED, Material.PHANTOM_MEMBRANE),
        java.util.Map.entry(AbilityType.ZAPPED, Material.LIGHTNING_ROD),
        java.util.Map.entry(AbilityType.UNPREDICTABLE, Material.CLOCK),
        java.util.Map.entry(AbilityType.INVULNERABLE, Material.NETHERITE_CHESTPLATE),
        java.util.Map.entry(AbilityType.GROUNDED, Material.IRON_BOOTS),
        java.util.Map.entry(AbilityType.FORTIFIED, Material.ANVIL),
        java.util.Map.entry(AbilityType.BREAKER, Material.IRON_AXE),
        java.util.Map.entry(AbilityType.PIERCING, Material.CROSSBOW),
        java.util.Map.entry(AbilityType.MACER, Material.WIND_CHARGE),
        java.util.Map.entry(AbilityType.POISONING, Material.SPIDER_EYE),
        java.util.Map.entry(AbilityType.GAMBLER, Material.QUARTZ),
        java.util.Map.entry(AbilityType.INJECTION, Material.SPLASH_POTION),
        java.util.Map.entry(AbilityType.ALCHEMY, Material.BREWING_STAND),
        java.util.Map.entry(AbilityType.MINER, Material.DIAMOND_PICKAXE),
        java.util.Map.entry(AbilityType.SUMMONER, Material.ZOMBIE_SPAWN_EGG),
        java.util.Map.entry(AbilityType.WEBBING, Material.STRING),
        java.util.Map.entry(AbilityType.CLOVER, Material.FERN),
        java.util.Map.entry(AbilityType.ASSASSIN, Material.IRON_SWORD),
        java.util.Map.entry(AbilityType.GUM, Material.HONEY_BOTTLE),
        java.util.Map.entry(AbilityType.LIQUID, Material.WATER_BUCKET),
        java.util.Map.entry(AbilityType.GLIDER, Material.TRIDENT),
        java.util.Map.entry(AbilityType.DEMOLITION, Material.TNT_MINECART),
        java.util.Map.entry(AbilityType.PROTECTION, Material.TURTLE_HELMET),
        java.util.Map.entry(AbilityType.SWAPPER, Material.ENDER_PEARL),
        java.util.Map.entry(AbilityType.BULLSEYE, Material.TIPPED_ARROW),
        java.util.Map.entry(AbilityType.ARCHER, Material.BOW),
        java.util.Map.entry(AbilityType.PARACHUTE, Material.ELYTRA),
        java.util.Map.entry(AbilityType.MEDIC, Material.GLASS_BOTTLE),
        java.util.Map.entry(AbilityType.WIZARD, Material.DRAGON_BREATH),
        java.util.Map.entry(AbilityType.PALADIN, Material.WHITE_BANNER),
        java.util.Map.entry(AbilityType.GRINDER, Material.NETHERITE_PICKAXE),
        java.util.Map.entry(AbilityType.DUAL_WIELD, Material.DIAMOND_AXE),
        java.util.Map.entry(AbilityType.GHOST_STEP, Material.GHAST_TEAR),
        java.util.Map.entry(AbilityType.DOMAIN, Material.GLOWSTONE),
        java.util.Map.entry(AbilityType.TINY, Material.MINECART)
    );

    /**
     * PAPER is used by no entry, so a paper icon shows that an ability is missing from the table.
     */
    public static Material iconFor(AbilityType type) {
        return ICONS.getOrDefault(type, Material.PAPER);
    }
}
