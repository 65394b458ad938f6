/*
 * When a player quits, removes them from the ability boss bar and has the ability manager run
 * whatever restores it still holds pending for that player.
 */
package com.pelsavio.plugin.listeners;

import com.pelsavio.plugin.AbilityBossBar;
import com.pelsavio.plugin.AbilityManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class CleanupListener implements Listener {

    private final AbilityManager abilityManager;
    private final AbilityBossBar bossBar;

    public CleanupListener(AbilityManager abilityManager, AbilityBossBar bossBar) {
        this.abilityManager = abilityManager;
        this.bossBar = bossBar;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        bossBar.removePlayer(event.getPlayer());
        // Runs during the quit event, while the player object is still available to the manager.
        abilityManager.runPendingRestores(event.getPlayer());
    }
}
