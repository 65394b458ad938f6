// Stand-in of the server API: a player's own inventory, hands and armour.
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();

    ItemStack getItemInOffHand();

    void setItemInMainHand(ItemStack item);

    void setItemInOffHand(ItemStack item);

    ItemStack getHelmet();

    ItemStack getChestplate();

    ItemStack getLeggings();

    ItemStack getBoots();

    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
