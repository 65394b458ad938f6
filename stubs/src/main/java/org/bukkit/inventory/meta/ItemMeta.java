// Stand-in of the server API: an item's name, lore, enchantments and tagged values.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataHolder;

public interface ItemMeta extends PersistentDataHolder {
    void setDisplayName(String name);

    void setLore(List<String> lore);

    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    void addItemFlags(ItemFlag... flags);
}
