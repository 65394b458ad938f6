// Stand-in of the server API: one block position in a world.
package org.bukkit.block;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public interface Block {
    Material getType();

    void setType(Material type);

    void setType(Material type, boolean applyPhysics);

    BlockData getBlockData();

    void setBlockData(BlockData data);

    void setBlockData(BlockData data, boolean applyPhysics);

    Location getLocation();

    World getWorld();

    Block getRelative(BlockFace face);

    Collection<ItemStack> getDrops(ItemStack tool);

    boolean breakNaturally(ItemStack tool);

    boolean isPassable();

    int getY();
}
