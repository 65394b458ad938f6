// Stand-in of the server API: a crafting recipe whose ingredients go in any slots.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapelessRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private final List<Material> ingredients = new ArrayList<>();

    public ShapelessRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result;
    }

    public ShapelessRecipe addIngredient(int count, Material material) {
        if (ingredients.size() + count > 9) throw new IllegalArgumentException("Shapeless recipes take at most 9 items");
        ingredients.addAll(Collections.nCopies(count, material));
        return this;
    }

    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }

    public List<Material> getIngredients() {
        return Collections.unmodifiableList(ingredients);
    }
}
