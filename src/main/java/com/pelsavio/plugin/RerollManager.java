/*
 * Builds the ability reroll item, registers a crafting recipe that produces it, and later
 * recognises the item by a hidden data tag rather than by its name or material. The recipe's
 * ingredient count and material are read from AbilityConfig only inside refreshRecipe, so it must
 * be called again before a change to those settings takes effect.
 */
package com.pelsavio.plugin;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class RerollManager {

    private final AbilitiesPlugin plugin;
    private final AbilityConfig config;
    private final NamespacedKey recipeKey;
    private final NamespacedKey itemTagKey;

    public RerollManager(AbilitiesPlugin plugin, AbilityConfig config) {
        this.plugin = plugin;
        this.config = config;
        this.recipeKey = new NamespacedKey(plugin, "ability_reroll");
        this.itemTagKey = new NamespacedKey(plugin, "is_ability_reroll");
    }

    public void refreshRecipe() {
        // Removal runs even when crafting is disabled, so turning the setting off unregisters the
        // old recipe and turning it back on rebuilds it from current values.
        Bukkit.removeRecipe(recipeKey);
        if (!config.isRerollCraftingEnabled()) return;

        ItemStack result = createRerollItem();
        ShapelessRecipe recipe = new ShapelessRecipe(recipeKey, result);
        // The recipe is shapeless, so the ingredients may sit anywhere in the grid; a count of 4
        // means four of the configured material.
        recipe.addIngredient(config.getRerollCount(), config.getRerollMaterial());
        Bukkit.addRecipe(recipe);
    }

    public ItemStack createRerollItem() {
        ItemStack item = new ItemStack(Material.NETHER_STAR);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§dAbility Reroll");
        meta.setLore(List.of(
                "§7Right-click while holding this",
                "§7to reroll your ability at random."));
        // Only this byte marks the item, so a renamed nether star without it is not treated as a
        // reroll item.
        meta.getPersistentDataContainer().set(itemTagKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    public boolean isRerollItem(ItemStack stack) {
        if (stack == null || stack.getType() == Material.AIR)
            return false;
        ItemMeta meta = stack.getItemMeta();
        if (meta == null)
            return false;
        Byte tag = meta.getPersistentDataContainer().get(itemTagKey, PersistentDataType.BYTE);
        // A missing tag or any value other than 1 counts as an ordinary item.
        return tag != null && tag == 1;
    }
}
