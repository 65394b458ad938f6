/*
 * Turns a main-hand right-click with a reroll item into an ability reroll. The reroll manager
 * decides whether the item qualifies, the ability manager holds the current ability and performs
 * the reroll, and one item is used up only when the reroll succeeds.
 */
package com.pelsavio.plugin.listeners;

import com.pelsavio.plugin.AbilityManager;
import com.pelsavio.plugin.AbilityType;
import com.pelsavio.plugin.RerollManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Handles right-clicks on a reroll item. Cancels the vanilla interaction
 * for the reroll item.
 */
public class RerollListener implements Listener {

    private final AbilityManager abilityManager;
    private final RerollManager rerollManager;

    public RerollListener(AbilityManager abilityManager, RerollManager rerollManager) {
        this.abilityManager = abilityManager;
        this.rerollManager = rerollManager;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getHand() != EquipmentSlot.HAND) return; // avoid double-firing on offhand
        if (!event.getAction().isRightClick()) return;

        Player p = event.getPlayer();
        ItemStack item = event.getItem();
        if (!rerollManager.isRerollItem(item)) return;

        // Cancelled before the ability checks, so the item's normal use is blocked even when no
        // reroll happens.
        event.setCancelled(true);

        AbilityType current = abilityManager.get(p);
        if (current == null) {
            p.sendMessage("§cYou don't have an ability to reroll.");
            return;
        }

        // A false result leaves both the ability and the item count unchanged. On success, one
        // item is taken from the stack, so a stack of 3 drops to 2.
        boolean ok = abilityManager.rerollAbility(p);
        if (!ok) {
            p.sendMessage("§cNo other ability is available to reroll into right now.");
            return;
        }
        // Consume one item
        item.setAmount(item.getAmount() - 1);
        // current was read before the reroll, so the message shows the old ability next to the new
        // one.
        AbilityType next = abilityManager.get(p);
        p.sendMessage("§dYour ability rerolled: " + current.display()
                + " §7-> §d" + next.display());
    }
}
