/*
 * Passes every PlayerItemDamageEvent straight to AbilityManager, with no filtering here.
 */
package com.pelsavio.plugin.listeners;

import com.pelsavio.plugin.AbilityManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemDamageEvent;

public class ItemDamageListener implements Listener {

    private final AbilityManager abilityManager;

    public ItemDamageListener(AbilityManager abilityManager) {
        this.abilityManager = abilityManager;
    }

    @EventHandler
    public void onItemDamage(PlayerItemDamageEvent event) {
        abilityManager.onArmorItemDamage(event.getPlayer(), event);
    }
}
