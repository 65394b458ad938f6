// Stand-in of the server API: the state of a block, here only its material.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();

    BlockData clone();
}
