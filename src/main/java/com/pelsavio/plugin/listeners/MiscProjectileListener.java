/*
 * Feeds players' bow shots and projectile hits into the ability manager for the wizard, archer and
 * bullseye abilities.
 */
package com.pelsavio.plugin.listeners;

import com.pelsavio.plugin.AbilityManager;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.DragonFireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.SmallFireball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileHitEvent;

public class MiscProjectileListener implements Listener {

    private final AbilityManager abilityManager;

    public MiscProjectileListener(AbilityManager abilityManager) {
        this.abilityManager = abilityManager;
    }

    @EventHandler
    public void onShoot(EntityShootBowEvent event) {
        // Bow shots by non-players, such as skeletons, are skipped.
        if (!(event.getEntity() instanceof Player shooter)) return;
        abilityManager.handleArcherShoot(shooter, event.getBow(), event);
    }

    @EventHandler
    public void onHit(ProjectileHitEvent event) {
        // The checks run in order, and each matched case returns, so a hit resolves at most one
        // ability. Tracked wizard dragon fireballs and archer small fireballs have their hit event
        // cancelled before the manager resolves the hit.
        if (event.getEntity() instanceof DragonFireball fb && abilityManager.isWizardProjectile(fb)) {
            event.setCancelled(true);
            abilityManager.resolveWizardHit(fb, event.getHitEntity());
            return;
        }
        if (event.getEntity() instanceof SmallFireball sf
                && abilityManager.isArcherProjectile(sf.getUniqueId())) {
            event.setCancelled(true);
            abilityManager.resolveArcherHit(sf, event.getHitEntity());
            return;
        }
        // Any arrow striking a living entity reaches the bullseye handler. Arrows that hit blocks
        // never reach it, and deciding whether the arrow belongs to the ability is left to the
        // manager.
        if (event.getEntity() instanceof Arrow arrow
                && event.getHitEntity() instanceof LivingEntity) {
            abilityManager.onBullseyeArrowHit(arrow, event.getHitEntity());
        }
    }
}
