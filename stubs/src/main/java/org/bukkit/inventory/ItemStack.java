// Stand-in of the server API: a stack of items; its meta is handed out and taken back by value.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

import standin.ItemMetaImpl;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMetaImpl meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    /** An amount of zero or less leaves an empty stack of air, as the server treats it. */
    public void setAmount(int amount) {
        this.amount = Math.max(0, amount);
        if (this.amount == 0) {
            type = Material.AIR;
            meta = null;
        }
    }

    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta == null ? new ItemMetaImpl() : meta.copy();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : ((ItemMetaImpl) itemMeta).copy();
        // Always true here, whereas the server returns false for meta that does not fit the item's
        // type.
        return true;
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        return meta == null ? 0 : meta.getEnchantLevel(enchantment);
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        if (meta == null) meta = new ItemMetaImpl();
        meta.addEnchant(enchantment, level, true);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.copy();
        return copy;
    }

    @Override
    public String toString() {
        String name = meta != null && meta.getDisplayName() != null ? meta.getDisplayName() : type.name();
        // Unlike the server's ItemStack{...} text, this gives only the display name or type, with
        // a count only above one.
        return (amount > 1 ? amount + "x " : "") + name;
    }
}
