// Stand-in of the server API: a crafting recipe.
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}
