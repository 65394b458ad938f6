/*
 * Protects a demolition owner and the players who trust them from that demolition's damage. The
 * damaging entity's id is looked up in the ability manager, and damage from untracked entities or
 * to non-player victims passes unchanged.
 */
package com.pelsavio.plugin.listeners;

import com.pelsavio.plugin.AbilityManager;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class DemolitionListener implements Listener {

    private final AbilityManager abilityManager;

    public DemolitionListener(AbilityManager abilityManager) {
        this.abilityManager = abilityManager;
    }

    @EventHandler
    public void onExplosionDamage(EntityDamageByEntityEvent event) {
        UUID ownerUUID = abilityManager.getDemolitionOwner(event.getDamager().getUniqueId());
        if (ownerUUID == null) return;
        if (event.getEntity() instanceof Player victim) {
            Player owner = Bukkit.getPlayer(ownerUUID);
            // With the owner offline, no protection applies and the hit goes through.
            if (owner == null) return;

            if (victim.equals(owner) || abilityManager.isTrustedBy(victim, owner)) {
                event.setCancelled(true);
            }
        }
    }
}
