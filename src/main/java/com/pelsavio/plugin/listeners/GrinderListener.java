/*
 * Passes block breaks, and mob deaths caused by a player, to the ability manager's grinder
 * handlers together with the event.
 */
package com.pelsavio.plugin.listeners;

import com.pelsavio.plugin.AbilityManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;

public class GrinderListener implements Listener {

    private final AbilityManager abilityManager;

    public GrinderListener(AbilityManager abilityManager) {
        this.abilityManager = abilityManager;
    }

    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        abilityManager.handleGrinderBreak(event.getPlayer(), event);
    }

    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        // Deaths with no player killer, such as fall or environmental deaths, are ignored because
        // getKiller only reports a player.
        if (event.getEntity().getKiller() instanceof Player killer) {
            abilityManager.handleGrinderKill(killer, event);
        }
    }
}
