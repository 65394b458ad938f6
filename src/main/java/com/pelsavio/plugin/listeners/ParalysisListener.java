/*
 * Holds paralyzed players in place but still lets them turn their head and move upward. A move is
 * reverted to its starting position when horizontal distance or downward drop passes a small
 * threshold.
 */
package com.pelsavio.plugin.listeners;

import com.pelsavio.plugin.AbilityManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class ParalysisListener implements Listener {

    private final AbilityManager abilityManager;

    public ParalysisListener(AbilityManager abilityManager) {
        this.abilityManager = abilityManager;
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // With no destination there is nothing to revert.
        if (event.getTo() == null) return;
        if (!abilityManager.isParalyzed(event.getPlayer())) return;
        // Allow looking around (yaw/pitch change) but not horizontal or downward movement
        double dx = event.getFrom().getX() - event.getTo().getX();
        double dz = event.getFrom().getZ() - event.getTo().getZ();
        double dy = event.getFrom().getY() - event.getTo().getY();
        // Squared distance against 0.0001 means 0.01 blocks; e.g. dx 0.005 and dz 0.005 give
        // 0.00005 and pass. dy is positive only when moving down.
        if (dx * dx + dz * dz > 0.0001 || dy > 0.0001) {
            event.setTo(event.getFrom());
        }
    }
}
