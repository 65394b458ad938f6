/*
 * Sends projectile hits to the ability manager only for projectiles it tracks as glider
 * projectiles by id. The hit entity passed along is null when the projectile struck a block rather
 * than an entity.
 */
package com.pelsavio.plugin.listeners;

import com.pelsavio.plugin.AbilityManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileHitEvent;

public class GliderListener implements Listener {

    private final AbilityManager abilityManager;

    public GliderListener(AbilityManager abilityManager) {
        this.abilityManager = abilityManager;
    }

    @EventHandler
    public void onHit(ProjectileHitEvent event) {
        if (!abilityManager.isGliderProjectile(event.getEntity().getUniqueId())) return;
        abilityManager.resolveGliderHit(event.getEntity(), event.getHitEntity());
    }
}
