// Stand-in of the server: block state, which here is only the material.
package standin;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public record BlockDataImpl(Material getMaterial) implements BlockData {
    @Override
    public BlockData clone() {
        return new BlockDataImpl(getMaterial);
    }
}
