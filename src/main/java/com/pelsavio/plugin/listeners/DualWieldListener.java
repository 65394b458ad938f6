/*
 * Forwards every player interaction to the ability manager's off-hand swing handling along with
 * the event itself; no check on hand or action happens here.
 */
package com.pelsavio.plugin.listeners;

import com.pelsavio.plugin.AbilityManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;

public class DualWieldListener implements Listener {

    private final AbilityManager abilityManager;

    public DualWieldListener(AbilityManager abilityManager) {
        this.abilityManager = abilityManager;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        abilityManager.handleOffhandSwing(event.getPlayer(), event);
    }
}
