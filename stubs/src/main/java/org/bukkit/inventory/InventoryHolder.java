// Stand-in of the server API: whatever owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
