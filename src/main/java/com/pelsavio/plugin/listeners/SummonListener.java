/*
 * Keeps tracked summons from targeting their owner or players the owner trusts. Damage from
 * tracked summons is blocked unless the ability manager reports that it is dealing summon damage
 * itself. Ownership and tracking live in the ability manager, keyed by entity id, and damage from
 * Wardens is exempt.
 */
package com.pelsavio.plugin.listeners;

import com.pelsavio.plugin.AbilityManager;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Warden;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetEvent;

public class SummonListener implements Listener {

    private final AbilityManager abilityManager;

    public SummonListener(AbilityManager abilityManager) {
        this.abilityManager = abilityManager;
    }

    @EventHandler
    public void onTarget(EntityTargetEvent event) {
        UUID mobId = event.getEntity().getUniqueId();
        UUID ownerUUID = abilityManager.getSummonOwner(mobId);
        // Mobs that are not summons keep their normal targeting.
        if (ownerUUID == null) return;

        if (event.getTarget() instanceof Player targetPlayer) {
            Player owner = Bukkit.getPlayer(ownerUUID);
            // With the owner offline, targeting is left alone.
            if (owner == null) return;

            if (targetPlayer.equals(owner) || abilityManager.isTrustedBy(targetPlayer, owner)) {
                event.setCancelled(true);
                // Besides cancelling the new target, this clears any target the mob already holds.
                if (event.getEntity() instanceof Mob mob) mob.setTarget(null);
            }
        }
    }


    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        // Wardens are skipped before any summon check, so damage they deal is never cancelled
        // here.
        if (event.getDamager() instanceof Warden) return;

        // Damage dealt by the summon logic itself passes through.
        if (abilityManager.isDealingSummonDamage()) return;

        // If damager isn't one of our summons, leave it alone.
        if (!abilityManager.isTrackedSummon(event.getDamager().getUniqueId())) return;

        // Cancel any other damage from a tracked summon.
        event.setCancelled(true);
    }
}
