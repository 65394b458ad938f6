/*
 * When a player is killed by another player and kill swapping is enabled in the manager's config,
 * offers the killer a swap with the victim.
 */
package com.pelsavio.plugin.listeners;

import com.pelsavio.plugin.AbilityManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class DeathListener implements Listener {

    private final AbilityManager abilityManager;

    public DeathListener(AbilityManager abilityManager) {
        this.abilityManager = abilityManager;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        // Deaths with no player killer, and self-kills, never offer a swap.
        if (!(victim.getKiller() instanceof Player killer) || killer.equals(victim)) return;
        if (!abilityManager.getConfig().isKillSwapEnabled()) return;
        abilityManager.offerSwap(killer, victim);
    }
}
