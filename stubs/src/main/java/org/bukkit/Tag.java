// Stand-in of the server API: the material groups the plug-in asks about.
package org.bukkit;

import static org.bukkit.Material.*;

import java.util.EnumSet;

public interface Tag<T> {
    Tag<Material> COAL_ORES = EnumSet.of(COAL_ORE, DEEPSLATE_COAL_ORE)::contains;
    Tag<Material> COPPER_ORES = EnumSet.of(COPPER_ORE)::contains;
    Tag<Material> DIAMOND_ORES = EnumSet.of(DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE)::contains;
    Tag<Material> EMERALD_ORES = EnumSet.of(EMERALD_ORE)::contains;
    Tag<Material> GOLD_ORES = EnumSet.of(GOLD_ORE)::contains;
    Tag<Material> IRON_ORES = EnumSet.of(IRON_ORE, DEEPSLATE_IRON_ORE)::contains;
    Tag<Material> LAPIS_ORES = EnumSet.of(LAPIS_ORE)::contains;
    Tag<Material> REDSTONE_ORES = EnumSet.of(REDSTONE_ORE)::contains;
    /**
     * This tag holds only three logs, while the server's tag also holds other woods and stripped
     * logs.
     */
    Tag<Material> LOGS = EnumSet.of(OAK_LOG, DARK_OAK_LOG, BIRCH_LOG)::contains;

    boolean isTagged(T item);
}
