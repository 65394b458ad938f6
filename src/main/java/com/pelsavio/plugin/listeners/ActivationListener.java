package com.pelsavio.plugin.listeners;

import com.pelsavio.plugin.AbilityManager;
import com.pelsavio.plugin.AbilityType;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

public class ActivationListener implements Listener {

    private final AbilityManager abilityManager;

    public ActivationListener(AbilityManager abilityManager) {
        this.abilityManager = abilityManager;
    }

    /**
     * Catch swap-hands and reuse it as the activation trigger. The actual
     * swap is cancelled when the ability is triggered.
     */
    @EventHandler
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        Player p = event.getPlayer();

        // Only activate while sneaking.
        if (!p.isSneaking()) return;

        event.setCancelled(true);

        AbilityType t = abilityManager.get(p);
        if (t == null) {
            p.sendMessage("§cYou don't have an ability.");
            return;
        }
        abilityManager.tryActivate(p);
    }
}
