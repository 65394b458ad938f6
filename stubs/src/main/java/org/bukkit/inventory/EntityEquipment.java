// Stand-in of the server API: what a mob wears and holds, and the chance each piece drops.
package org.bukkit.inventory;

public interface EntityEquipment {
    void setHelmet(ItemStack item);

    void setChestplate(ItemStack item);

    void setLeggings(ItemStack item);

    void setBoots(ItemStack item);

    void setItemInMainHand(ItemStack item);

    void setHelmetDropChance(float chance);

    void setChestplateDropChance(float chance);

    void setLeggingsDropChance(float chance);

    void setBootsDropChance(float chance);

    void setItemInMainHandDropChance(float chance);
}
