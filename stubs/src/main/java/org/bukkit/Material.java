// Stand-in of the server API: block and item kinds.
package org.bukkit;

import java.util.EnumSet;
import java.util.Set;

public enum Material {
    AIR,
    ANCIENT_DEBRIS,
    ANVIL,
    APPLE,
    ARROW,
    BARRIER,
    BEDROCK,
    BLACKSTONE,
    BLAZE_POWDER,
    BOOK,
    BOW,
    BREWING_STAND,
    CLOCK,
    COBBLESTONE,
    COBWEB,
    COMMAND_BLOCK,
    COMPARATOR,
    CROSSBOW,
    CRYING_OBSIDIAN,
    DARK_OAK_LEAVES,
    DEEPSLATE,
    DEEPSLATE_BRICKS,
    DIAMOND_AXE,
    DIAMOND_BLOCK,
    DIAMOND_BOOTS,
    DIAMOND_CHESTPLATE,
    DIAMOND_HELMET,
    DIAMOND_LEGGINGS,
    DIAMOND_PICKAXE,
    DIRT,
    DRAGON_BREATH,
    ELYTRA,
    EMERALD_BLOCK,
    ENDER_EYE,
    ENDER_PEARL,
    END_GATEWAY,
    END_PORTAL,
    END_PORTAL_FRAME,
    FEATHER,
    FERN,
    GHAST_TEAR,
    GLASS_BOTTLE,
    GLOWSTONE,
    GOLDEN_APPLE,
    GOLD_BLOCK,
    GRAY_DYE,
    HONEY_BOTTLE,
    IRON_AXE,
    IRON_BLOCK,
    IRON_BOOTS,
    IRON_CHESTPLATE,
    IRON_HELMET,
    IRON_INGOT,
    IRON_LEGGINGS,
    IRON_SWORD,
    JIGSAW,
    LAVA,
    LEATHER_CHESTPLATE,
    LEATHER_HELMET,
    LIGHTNING_ROD,
    LIME_DYE,
    MINECART,
    NETHERITE_AXE,
    NETHERITE_BLOCK,
    NETHERITE_CHESTPLATE,
    NETHERITE_PICKAXE,
    NETHERRACK,
    NETHER_QUARTZ_ORE,
    NETHER_STAR,
    OAK_LEAVES,
    OBSIDIAN,
    PAPER,
    PHANTOM_MEMBRANE,
    PLAYER_HEAD,
    QUARTZ,
    RABBIT_FOOT,
    REINFORCED_DEEPSLATE,
    SCULK_SENSOR,
    SEA_LANTERN,
    SHIELD,
    SHROOMLIGHT,
    SPIDER_EYE,
    SPLASH_POTION,
    STONE,
    STONE_BRICKS,
    STONE_SWORD,
    STRING,
    STRUCTURE_BLOCK,
    SUGAR,
    TIPPED_ARROW,
    TNT,
    TNT_MINECART,
    TOTEM_OF_UNDYING,
    TRIDENT,
    TURTLE_HELMET,
    WATER,
    WATER_BUCKET,
    WHITE_BANNER,
    WIND_CHARGE,
    WOODEN_SWORD,
    ZOMBIE_SPAWN_EGG,
    // Ores, logs and what they drop: the members of the tags below and the drops of those blocks.
    COAL_ORE,
    DEEPSLATE_COAL_ORE,
    COPPER_ORE,
    IRON_ORE,
    DEEPSLATE_IRON_ORE,
    GOLD_ORE,
    DIAMOND_ORE,
    DEEPSLATE_DIAMOND_ORE,
    EMERALD_ORE,
    LAPIS_ORE,
    REDSTONE_ORE,
    OAK_LOG,
    DARK_OAK_LOG,
    BIRCH_LOG,
    COAL,
    RAW_COPPER,
    RAW_IRON,
    RAW_GOLD,
    DIAMOND,
    EMERALD,
    LAPIS_LAZULI,
    REDSTONE,
    ROTTEN_FLESH,
    BONE;

    private static final Set<Material> ITEMS = EnumSet.of(APPLE, ARROW, BLAZE_POWDER, BOOK, BOW, CLOCK, CROSSBOW,
            DRAGON_BREATH, ELYTRA, ENDER_EYE, ENDER_PEARL, FEATHER, GHAST_TEAR, GLASS_BOTTLE, GOLDEN_APPLE,
            HONEY_BOTTLE, MINECART, NETHER_STAR, PAPER, PHANTOM_MEMBRANE, QUARTZ, RABBIT_FOOT, SHIELD, SPIDER_EYE,
            SPLASH_POTION, STRING, SUGAR, TIPPED_ARROW, TNT_MINECART, TOTEM_OF_UNDYING, TRIDENT, WATER_BUCKET,
            WIND_CHARGE, COAL, RAW_COPPER, RAW_IRON, RAW_GOLD, DIAMOND, EMERALD, LAPIS_LAZULI, REDSTONE, ROTTEN_FLESH,
            BONE);
    private static final Set<Material> UNBREAKABLE = EnumSet.of(BEDROCK, BARRIER, END_PORTAL_FRAME, END_PORTAL,
            END_GATEWAY, COMMAND_BLOCK, STRUCTURE_BLOCK, JIGSAW);

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isBlock() {
        return !ITEMS.contains(this)
                && !name().matches(".*_(SWORD|AXE|PICKAXE|HELMET|CHESTPLATE|LEGGINGS|BOOTS|DYE|SPAWN_EGG|INGOT)");
    }

    public float getHardness() {
        if (UNBREAKABLE.contains(this)) return -1f;
        if (this == AIR) return 0f;
        if (this == WATER || this == LAVA) return 100f;
        // Reinforced deepslate gets 50 here, while the server gives it 55.
        if (this == OBSIDIAN || this == CRYING_OBSIDIAN || this == REINFORCED_DEEPSLATE) return 50f;
        // Every other block gets 1.5 here, while the server has each block's own value, such as
        // 0.5 for dirt and 0 for TNT.
        return 1.5f;
    }

    /** Uses before the item breaks: tool tiers and armour sets as the game counts them; 0 for the rest. */
    public short getMaxDurability() {
        String n = name();
        switch (n) {
            case "SHIELD": return 336;
            case "BOW": return 384;
            case "CROSSBOW": return 465;
            case "TRIDENT": return 250;
            case "ELYTRA": return 432;
            case "TURTLE_HELMET": return 275;
            default: break;
        }
        String tier = n.substring(0, Math.max(0, n.indexOf('_')));
        if (n.matches(".*_(SWORD|AXE|PICKAXE)")) {
            return switch (tier) {
                case "WOODEN" -> 59;
                case "STONE" -> 131;
                case "IRON" -> 250;
                case "GOLDEN" -> 32;
                case "DIAMOND" -> 1561;
                case "NETHERITE" -> 2031;
                default -> 0;
            };
        }
        int perSlot = n.endsWith("_HELMET") ? 11 : n.endsWith("_CHESTPLATE") ? 16
                : n.endsWith("_LEGGINGS") ? 15 : n.endsWith("_BOOTS") ? 13 : 0;
        int set = switch (tier) {
            case "LEATHER" -> 5;
            case "IRON" -> 15;
            case "DIAMOND" -> 33;
            case "NETHERITE" -> 37;
            default -> 0;
        };
        return (short) (perSlot * set);
    }
}
