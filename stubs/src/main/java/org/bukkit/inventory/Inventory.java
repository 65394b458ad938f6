// Stand-in of the server API: a grid of item slots.
package org.bukkit.inventory;

public interface Inventory {
    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    InventoryHolder getHolder();
}
