/*
 * Holds tunable numbers per ability, material choices and global settings, backed by config.yml in
 * the plugin's data folder. A static table of defaults per ability gives both the fallback for
 * each numeric read and the set of keys each ability has. Reads use paths of the form
 * "abilities.<NAME>.<key>" or "settings.…". The settings setters and resetToDefault write to disk
 * at once, while set and cycleMaterial only change the in-memory config until the next save.
 */
package com.pelsavio.plugin;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class AbilityConfig {
    private final AbilitiesPlugin plugin;
    private final File file;
    private FileConfiguration config;

    /**
     * The outer map keeps the insertion order of the static block below. Each inner map is a
     * TreeMap, so an ability's keys iterate in alphabetical order.
     */
    private static final Map<AbilityType, Map<String, Number>> DEFAULTS = new LinkedHashMap<>();

    // Material palettes: each palette key (e.g. "block", "domain-block") maps to an
    // ordered list of materials that can be cycled through. The abilities owning a
    // key are listed in MATERIAL_KEYS_BY_ABILITY below. The keys become config paths
    // the same way number keys do:
    //   abilities.<ABILITY_NAME>.<key> = <MATERIAL_NAME>
    private static final Map<String, List<Material>> MATERIAL_PALETTES = Map.of(
        "block", List.of(
            Material.REINFORCED_DEEPSLATE, Material.OBSIDIAN, Material.CRYING_OBSIDIAN,
            Material.NETHERITE_BLOCK, Material.IRON_BLOCK, Material.DEEPSLATE_BRICKS,
            Material.BLACKSTONE, Material.STONE_BRICKS, Material.COBBLESTONE
        ),
        "refill-block", List.of(
            Material.STONE, Material.COBBLESTONE, Material.DEEPSLATE,
            Material.DIRT, Material.NETHERRACK, Material.BLACKSTONE
        ),
        "domain-block", List.of(
            Material.CRYING_OBSIDIAN, Material.GLOWSTONE, Material.OBSIDIAN,
            Material.SEA_LANTERN, Material.SHROOMLIGHT
        )
    );

    /**
     * Only ALCHEMY, MINER and DOMAIN own material keys; every other ability gets an empty list
     * from materialKeysFor.
     */
    private static final Map<AbilityType, List<String>> MATERIAL_KEYS_BY_ABILITY = Map.of(
        AbilityType.ALCHEMY, List.of("block"),
        AbilityType.MINER, List.of("refill-block"),
        AbilityType.DOMAIN, List.of("domain-block")
    );

    /**
     * Arguments alternate key then value. For example, defaults(LUCKY, "cooldown", 500) stores
     * {cooldown=500}. An odd count throws ArrayIndexOutOfBoundsException, a non-String key or
     * non-Number value throws ClassCastException, and calling it again for the same type replaces
     * that type's earlier map.
     */
    private static void defaults(AbilityType type, Object... pairs) {
        Map<String, Number> map = new TreeMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], (Number) pairs[i + 1]);
        }
        DEFAULTS.put(type, map);
    }

    static {
        // Literals written without a decimal point are boxed as Integer and those with one as
        // Double. describe relies on that boxed type to choose between an int and a double read,
        // so 1.50 for GROUNDED stays a Double.
        defaults(AbilityType.LUCKY, "cooldown", 500);
        // RAPID's cooldown is fractional. getCooldownSecondsPrecise returns 0.2, but
        // getCooldownSeconds rounds it to 0.
        defaults(AbilityType.RAPID, "cooldown", 0.2, "velocity", 1.6, "lift", 0.2, "hunger-cost", 2.1);
        defaults(AbilityType.LIVELY, "cooldown", 240, "bonus-hearts", 5, "duration", 10, "regen-level", 1);
        defaults(AbilityType.TACTICAL, "cooldown", 90, "speed-level", 4, "slowness-level", 1,
                 "speed-duration", 15, "slowness-duration", 15);
        defaults(AbilityType.DURABLE, "cooldown", 210, "resistance-level", 3, "duration", 10);
        defaults(AbilityType.IMMORTAL, "cooldown", 1020);
        // BERSERK has no "cooldown" key, so cooldown reads for it fall back to 0. Other types
        // without that key, such as GROUNDED or ASSASSIN, behave the same way.
        defaults(AbilityType.BERSERK, "threshold-hearts", 5, "bonus-levels", 1);
        defaults(AbilityType.SUPERSONIC, "cooldown", 60, "damage-hearts", 3.0, "range", 15);
        defaults(AbilityType.HEROIC, "cooldown", 120, "golem-health-multiplier", 0.75, "golem-scale", 1.25);
        defaults(AbilityType.COWARDLY, "cooldown", 60, "damage-hearts", 1.0, "knockback", 3.0, "radius", 4);
        defaults(AbilityType.NULLIFIED, "cooldown", 300, "duration", 20, "radius", 10);
        defaults(AbilityType.PARALYZED, "cooldown", 200, "duration", 3);
        defaults(AbilityType.REPLICATED, "cooldown", 300, "passive-duration", 60);
        defaults(AbilityType.HAUNTED, "cooldown", 240, "blindness-duration", 10, "invis-duration", 6, "radius", 10);
        defaults(AbilityType.ZAPPED, "cooldown", 240, "strikes", 3, "damage-hearts", 1.0, "delay-ticks", 20, "radius", 8.0);
        defaults(AbilityType.UNPREDICTABLE, "cooldown", 45, "multiplier", 1.75);
        defaults(AbilityType.INVULNERABLE, "cooldown", 120);
        defaults(AbilityType.GROUNDED, "multiplier", 1.50);
        defaults(AbilityType.FORTIFIED, "cooldown", 60, "resistance-level", 1, "duration", 10);
        defaults(AbilityType.BREAKER, "multiplier", 1.25, "shield-multiplier", 10.0, "weapon-multiplier", 31.0);
        defaults(AbilityType.PIERCING, "cooldown", 90, "duration", 5, "full-disable", 0, "downgrade-percent", 10);
        // Flags such as duration-mode, windburst-enabled and breach-enabled are kept as the
        // numbers 0 and 1, since every default is a Number.
        defaults(AbilityType.MACER, "cooldown", 45, "duration-mode", 0, "duration", 8, "hit-count", 2,
                "damage-multiplier", 1.20, "windburst-enabled", 0, "density-enabled", 1,
                "breach-enabled", 0, "breach-percent", 50, "density-per-block", 0.5);
        defaults(AbilityType.POISONING, "cooldown", 260, "poison-level", 10, "duration", 10, "dot-damage", 1.0, "saturation-exhaustion", 1.0);
        defaults(AbilityType.GAMBLER, "cooldown", 45, "duration", 45, "max-roll", 1250, "public-roll", 0,
                "pity-enabled", 1, "pity-min-roll", 200, "pity-multiplier", 2.0);
        defaults(AbilityType.INJECTION, "passive-mode", 0, "cooldown", 45, "duration", 10,
                "damage-taken-multiplier", 1.5, "damage-dealt-multiplier", 1.6);
        defaults(AbilityType.ALCHEMY, "cooldown", 60, "size", 3, "thickness", 2, "duration", 7);
        defaults(AbilityType.MINER, "cooldown", 300, "duration", 15, "full-auto-enabled", 1,
                "mine-interval-ticks", 2, "mine-reach", 3.0);
        defaults(AbilityType.SUMMONER, "cooldown", 240,
                "health-multiplier", 1.0, "damage-multiplier", 1.0, "speed-multiplier", 1.1,
                 "attack-range", 2.5, "leash-range", 20.0, "attack-interval", 20,
                 "lifetime", 60);
        defaults(AbilityType.WEBBING, "cooldown", 60, "duration", 8, "max-targets", 2, "radius", 5);
        defaults(AbilityType.CLOVER, "cooldown", 60, "duration", 15);
        defaults(AbilityType.ASSASSIN, "damage-multiplier", 0.6, "attack-speed-multiplier", 2.0);
        defaults(AbilityType.GUM, "cooldown", 30, "duration", 5, "slowness-level", 1, "pull-strength", 1.5);
        defaults(AbilityType.LIQUID, "damage-multiplier", 1.5, "dolphins-grace-level", 2, "strider-boost", 1.8);
        defaults(AbilityType.GLIDER, "cooldown", 20, "throw-speed", 2.5, "damage-multiplier", 2.0, "breach-percent", 20);
        defaults(AbilityType.DEMOLITION, "cooldown", 90, "throw-speed", 0.8, "fuse-ticks", 4);
        defaults(AbilityType.PROTECTION, "cooldown", 60, "duration", 10, "reduction-per-hit", 0.15, "max-reduction", 0.40);
        defaults(AbilityType.SWAPPER, "cooldown", 60);
        defaults(AbilityType.BULLSEYE, "cooldown", 85,
                "arrow-speed", 2.5, "homing-strength", 0.15, "damage-multiplier", 1.1,
                "armor-multiplier", 10.0, "arrow-scale", 1.2);
        defaults(AbilityType.ARCHER, "damage-multiplier", 1.65, "homing-strength", 1.0, "charge-speed-bonus", 20);
        defaults(AbilityType.PARACHUTE, "cooldown", 180, "duration", 10);
        defaults(AbilityType.MEDIC, "cooldown", 300, "duration", 7, "radius", 5, "regen-level", 4, "xp-per-second", 35);
        defaults(AbilityType.WIZARD, "cooldown", 60, "damage-hearts", 2.8, "range", 15, "lingering-multiplier", 1.65);
        defaults(AbilityType.PALADIN, "cooldown", 45, "knockback", 1.5);
        defaults(AbilityType.GRINDER, "fortune-level", 4, "looting-level", 4, "xp-multiplier", 2.0, "apple-multiplier", 2.0, "vein-limit", 32);
        defaults(AbilityType.DUAL_WIELD, "full-auto-enabled", 0, "damage-multiplier", 1.0);
        defaults(AbilityType.GHOST_STEP, "cooldown", 150, "duration", 15, "speed-level", 3);
        defaults(AbilityType.DOMAIN, "cooldown", 360, "duration", 10, "min-distance", 100, "max-distance", 500,
                "box-size", 12);
        defaults(AbilityType.TINY, "cooldown", 240, "duration", 10);
    }

    /**
     * The data folder is created if missing so that a later save has a place to write. load then
     * runs at once, so config is never null after construction.
     */
    public AbilityConfig(AbilitiesPlugin plugin) {
        this.plugin = plugin;
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }
        this.file = new File(plugin.getDataFolder(), "config.yml");
        load();
    }

    /**
     * With no file, an empty configuration is used and every read falls back to its default. The
     * file itself only appears on the first save.
     */
    public void load() {
        if (!file.exists()) {
            config = new YamlConfiguration();
        } else {
            config = YamlConfiguration.loadConfiguration(file);
        }
    }

    /**
     * A failed write is logged and not thrown; the in-memory values stay as they were.
     */
    public void save() {
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to save config.yml: " + e.getMessage());
        }
    }

    /**
     * For example, path(MINER, "mine-reach") gives "abilities.MINER.mine-reach".
     */
    private String path(AbilityType type, String key) {
        return "abilities." + type.name() + "." + key;
    }

    /**
     * An unknown ability or key yields the Integer 0.
     */
    private Number defaultFor(AbilityType type, String key) {
        Map<String, Number> map = DEFAULTS.get(type);
        if (map == null) return 0;
        return map.getOrDefault(key, 0);
    }

    public double getDouble(AbilityType type, String key) {
        // Bukkit returns the supplied default when the path is absent, so a value missing from the
        // file reads as the table default.
        return config.getDouble(path(type, key), defaultFor(type, key).doubleValue());
    }

    public int getInt(AbilityType type, String key) {
        // intValue truncates a fractional default. For example, RAPID's "hunger-cost" of 2.1 reads
        // as 2 through this method.
        return config.getInt(path(type, key), defaultFor(type, key).intValue());
    }

    /**
     * A stored value of zero or less is ignored in favour of the table default. This means a
     * cooldown cannot be turned off through the file, and types with no default get 0.
     */
    public double getCooldownSecondsPrecise(AbilityType type) {
        double stored = getDouble(type, "cooldown");
        if (stored <= 0) return defaultFor(type, "cooldown").doubleValue();
        return stored;
    }

    public int getCooldownSeconds(AbilityType type) {
        // Math.round rounds half up: 0.2 becomes 0 and 2.5 becomes 3.
        return (int) Math.round(getCooldownSecondsPrecise(type));
    }

    /**
     * Checks only the static defaults table, so material keys and keys that appear only in the
     * file return false.
     */
    public boolean has(AbilityType type, String key) {
        Map<String, Number> map = DEFAULTS.get(type);
        return map != null && map.containsKey(key);
    }

    /**
     * Changes memory only; the value reaches disk at the next save call.
     */
    public void set(AbilityType type, String key, double value) {
        config.set(path(type, key), value);
    }

    /**
     * Setting a path to null removes it, so later reads fall back to the table defaults. Material
     * keys are cleared too, and the result is written to disk straight away.
     */
    public void resetToDefault(AbilityType type) {
        Map<String, Number> defs = DEFAULTS.getOrDefault(type, Map.of());
        for (String key : defs.keySet()) {
            config.set(path(type, key), null);
        }
        for (String matKey : materialKeysFor(type)) {
            config.set(path(type, matKey), null);
        }
        save();
    }

    public boolean isKillSwapEnabled() {
        // When absent, kill-swap and reroll crafting count as on, and unique-ability mode counts
        // as off.
        return config.getBoolean("settings.kill-swap-enabled", true);
    }

    public void setKillSwapEnabled(boolean enabled) {
        config.set("settings.kill-swap-enabled", enabled);
        save();
    }

    public boolean isUniqueAbilityMode() {
        return config.getBoolean("settings.unique-ability-mode", false);
    }

    public void setUniqueAbilityMode(boolean enabled) {
        config.set("settings.unique-ability-mode", enabled);
        save();
    }

    public boolean isRerollCraftingEnabled() {
        return config.getBoolean("settings.reroll-crafting-enabled", true);
    }

    public void setRerollCraftingEnabled(boolean enabled) {
        config.set("settings.reroll-crafting-enabled", enabled);
        save();
    }

    public Material getRerollMaterial() {
        String name = config.getString("settings.reroll-material", Material.DIAMOND_BLOCK.name());
        // valueOf is case-sensitive, so any stored name that does not exactly match a Material
        // constant falls back to DIAMOND_BLOCK.
        try { return Material.valueOf(name); } catch (IllegalArgumentException e) { return Material.DIAMOND_BLOCK; }
    }

    public void setRerollMaterial(Material material) {
        config.set("settings.reroll-material", material.name());
        save();
    }

    public int getRerollCount() {
        // Any stored value below 1, including 0 or a negative, reads as 1. The default is 9.
        return Math.max(1, config.getInt("settings.reroll-count", 9));
    }

    public void setRerollCount(int count) {
        // The same floor of 1 is applied on write, so the file never holds a count below 1 from
        // this method.
        config.set("settings.reroll-count", Math.max(1, count));
        save();
    }

    public boolean isAbilityEnabled(AbilityType type) {
        // Each ability counts as enabled unless the file explicitly holds false for it.
        return config.getBoolean("settings.ability-enabled." + type.name(), true);
    }

    public void setAbilityEnabled(AbilityType type, boolean enabled) {
        config.set("settings.ability-enabled." + type.name(), enabled);
        save();
    }

    /**
     * Returns the ordered list of "material key" config entries owned by the given
     * ability (e.g. ALCHEMY → ["block"]), or empty if the ability has no material
     * knob. Material keys map onto {@link #MATERIAL_PALETTES}.
     */
    public List<String> materialKeysFor(AbilityType type) {
        // Both the stored lists and the empty default come from List.of, so callers cannot modify
        // the returned list.
        return MATERIAL_KEYS_BY_ABILITY.getOrDefault(type, List.of());
    }

    /** Reads the currently configured material for a given ability + key. */
    public Material getMaterial(AbilityType type, String key) {
        List<Material> palette = MATERIAL_PALETTES.get(key);
        // The default is the first entry of the key's palette, or STONE for a key that has none.
        // For example, ALCHEMY "block" with nothing stored gives REINFORCED_DEEPSLATE.
        Material fallback = (palette != null && !palette.isEmpty()) ? palette.get(0) : Material.STONE;
        String name = config.getString(path(type, key), fallback.name());
        // A valid material name that is not in the palette is still returned as is; only names
        // that are not Material constants fall back.
        try { return Material.valueOf(name); }
        catch (IllegalArgumentException e) { return fallback; }
    }

    /** Cycles to the next/previous material in the palette for a given key. */
    public void cycleMaterial(AbilityType type, String key, boolean forward) {
        List<Material> palette = MATERIAL_PALETTES.get(key);
        if (palette == null || palette.isEmpty()) return;
        Material current = getMaterial(type, key);
        // A current material outside the palette is treated as position 0 before stepping.
        int idx = palette.indexOf(current);
        if (idx < 0) idx = 0;
        int size = palette.size();
        // The index wraps at both ends. For the 9-entry "block" palette, going backward from 0
        // gives (0 − 1 + 9) % 9 = 8 (COBBLESTONE), and going forward from 8 gives 0.
        int newIdx = forward ? (idx + 1) % size : (idx - 1 + size) % size;
        // Not saved here; the choice persists only when save is called later.
        config.set(path(type, key), palette.get(newIdx).name());
    }

    /**
     * Returns the effective value of every default key, in sorted key order. Keys with an Integer
     * default are read with getInt and all others with getDouble. For example, GAMBLER's
     * "max-roll" (1250) comes back as an int and "pity-multiplier" (2.0) as a double. Material
     * keys are not included.
     */
    public Map<String, Number> describe(AbilityType type) {
        Map<String, Number> result = new TreeMap<>();
        Map<String, Number> defs = DEFAULTS.getOrDefault(type, Map.of());
        for (String key : defs.keySet()) {
            Number def = defs.get(key);
            if (def instanceof Integer) {
                result.put(key, getInt(type, key));
            } else {
                result.put(key, getDouble(type, key));
            }
        }
        return result;
    }
}
