// Stand-in of the server: the meta every item carries (name, lore, enchantments, wear, head owner, tags).
package standin;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMetaImpl implements Damageable, SkullMeta {
    private String displayName;
    private List<String> lore = List.of();
    private final Map<Enchantment, Integer> enchants = new EnumMap<>(Enchantment.class);
    private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private int damage;
    private OfflinePlayer owner;
    private PersistentDataContainer data = new PersistentDataContainer();

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? List.of() : new ArrayList<>(lore);
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // The restriction flag is ignored, and adding an enchantment again at a new level returns
        // false. Bukkit refuses a level outside the enchantment's range unless the flag is set,
        // and returns true for any changed level.
        return enchants.put(enchantment, level) == null;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
        return true;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<String> getLore() {
        return lore;
    }

    public int getEnchantLevel(Enchantment enchantment) {
        return enchants.getOrDefault(enchantment, 0);
    }

    public OfflinePlayer owner() {
        return owner;
    }

    public ItemMetaImpl copy() {
        ItemMetaImpl c = new ItemMetaImpl();
        c.displayName = displayName;
        c.lore = lore;
        c.enchants.putAll(enchants);
        c.flags.addAll(flags);
        c.damage = damage;
        c.owner = owner;
        c.data = data.copy();
        return c;
    }
}
