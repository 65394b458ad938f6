// Stand-in of the server API: a connected player.
package org.bukkit.entity;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    @Override
    String getName();

    boolean isOnline();

    boolean isSneaking();

    boolean isBlocking();

    PlayerInventory getInventory();

    void openInventory(Inventory inventory);

    float getExhaustion();

    void setExhaustion(float exhaustion);

    int getCooldown(Material material);

    void setCooldown(Material material, int ticks);

    boolean hasCooldown(Material material);

    void sendEquipmentChange(LivingEntity entity, EquipmentSlot slot, ItemStack item);

    void sendEquipmentChange(LivingEntity entity, Map<EquipmentSlot, ItemStack> items);
}
