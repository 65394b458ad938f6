/*
 * Forwards every damage event to AbilityManager in two steps: first the attacking player's side,
 * when a player, or a player's projectile, hurts a living entity; then the victim's side, whenever
 * a player takes damage from any cause. Player-versus-player hits also record the victim as the
 * attacker's last target and the attacker as the victim's recent damager.
 */
package com.pelsavio.plugin.listeners;

import com.pelsavio.plugin.AbilityManager;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

public class CombatListener implements Listener {

    private final AbilityManager abilityManager;

    public CombatListener(AbilityManager abilityManager) {
        this.abilityManager = abilityManager;
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        // Attacker side first: a player hit directly, or as the shooter of the projectile.
        if (event instanceof EntityDamageByEntityEvent byEntity
                && event.getEntity() instanceof LivingEntity victim) {
            // A damager counts as a player either directly or as the shooter of a projectile; mobs
            // and projectiles from non-players leave attacker null.
            Player attacker = byEntity.getDamager() instanceof Player p ? p
                    : byEntity.getDamager() instanceof Projectile projectile
                            && projectile.getShooter() instanceof Player shooter ? shooter : null;
            if (attacker != null) {
                abilityManager.onPlayerDealDamage(attacker, victim, byEntity);
                // Hitting yourself, for example with your own arrow, still runs the attacker hooks
                // but does not set a last target or record a damager.
                if (victim instanceof Player victimPlayer && !victimPlayer.equals(attacker)) {
                    abilityManager.setLastTarget(attacker, victimPlayer);
                    abilityManager.recordDamager(victimPlayer, attacker);
                }
            }
        }
        // Victim side last, so Immortal sees the final damage.
        if (event.getEntity() instanceof Player player) {
            abilityManager.onPlayerTakeDamage(player, event);
        }
    }
}
