// Stand-in of the server API: a player's item is about to lose durability.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerItemDamageEvent extends PlayerEvent {
    private final ItemStack item;
    private int damage;

    public PlayerItemDamageEvent(Player player, ItemStack item, int damage) {
        super(player);
        this.item = item;
        this.damage = damage;
    }

    public ItemStack getItem() {
        return item;
    }

    public int getDamage() {
        return damage;
    }

    public void setDamage(int damage) {
        this.damage = damage;
    }
}
