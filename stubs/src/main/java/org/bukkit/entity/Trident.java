// Stand-in of the server API: a thrown trident, carrying an item.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Trident extends AbstractArrow {
    void setItem(ItemStack item);
}
