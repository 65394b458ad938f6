// Stand-in of the server API: a player breaks a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

public class BlockBreakEvent extends CancellableEvent {
    private final Block block;
    private final Player player;
    private int exp;
    private boolean dropItems = true;

    public BlockBreakEvent(Block block, Player player, int exp) {
        this.block = block;
        this.player = player;
        this.exp = exp;
    }

    public Block getBlock() {
        return block;
    }

    public Player getPlayer() {
        return player;
    }

    public int getExpToDrop() {
        return exp;
    }

    public void setExpToDrop(int exp) {
        this.exp = exp;
    }

    public void setDropItems(boolean dropItems) {
        this.dropItems = dropItems;
    }

    public boolean isDropItems() {
        return dropItems;
    }
}
