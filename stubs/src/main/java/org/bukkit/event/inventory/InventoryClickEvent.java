// Stand-in of the server API: a player clicks a slot of the inventory screen they have open.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends CancellableEvent {
    private final HumanEntity who;
    private final Inventory top;
    private final Inventory clicked;
    private final ItemStack current;
    private final boolean right;
    private final boolean shift;

    public InventoryClickEvent(HumanEntity who, Inventory top, Inventory clicked, ItemStack current,
                               boolean right, boolean shift) {
        this.who = who;
        this.top = top;
        this.clicked = clicked;
        this.current = current;
        this.right = right;
        this.shift = shift;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    public Inventory getInventory() {
        return top;
    }

    public Inventory getClickedInventory() {
        return clicked;
    }

    public ItemStack getCurrentItem() {
        return current;
    }

    public boolean isRightClick() {
        return right;
    }

    public boolean isShiftClick() {
        return shift;
    }
}
