/*
 * Serves the player-facing ability command. Non-players are refused, "settings" opens the personal
 * settings GUI, "yes" or "no" answers a pending swap offer, and any other input shows the player's
 * ability and cooldown. The checks run in that order, so an unrecognised argument falls through to
 * the status line.
 */
package com.pelsavio.plugin.commands;

import com.pelsavio.plugin.AbilityManager;
import com.pelsavio.plugin.AbilityType;
import com.pelsavio.plugin.gui.AbilitiesGui;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AbilityCommand implements CommandExecutor {
    private final AbilityManager abilityManager;
    private final AbilitiesGui gui;

    public AbilityCommand(AbilityManager abilityManager, AbilitiesGui gui) {
        this.abilityManager = abilityManager;
        this.gui = gui;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cOnly players can use this command.");
            return true;
        }

        if (args.length >= 1 && args[0].equalsIgnoreCase("settings")) {
            gui.openPlayerSettings(player);
            return true;
        }

        if (args.length >= 1 && (args[0].equalsIgnoreCase("yes") || args[0].equalsIgnoreCase("no"))) {
            // This check keeps resolveSwap from being reached when no offer exists.
            if (!abilityManager.hasPendingOffer(player)) {
                player.sendMessage("§cYou have no pending ability swap offer.");
                return true;
            }
            // Any capitalisation of "yes" accepts the offer; "no" declines it.
            boolean accept = args[0].equalsIgnoreCase("yes");
            abilityManager.resolveSwap(player, accept);
            player.sendMessage(accept ? "§aAbilities swapped!" : "§7You kept your ability.");
            return true;
        }

        AbilityType type = abilityManager.get(player);
        if (type == null) {
            player.sendMessage("§7You don't have an ability.");
            return true;
        }

        // A value of 0 or less reads as ready; a value of 12 shows "(cooldown: 12s)".
        long cd = abilityManager.getCooldownRemainingSeconds(player);
        player.sendMessage("§aAbility: " + type.display()
                + (cd > 0 ? " §7(cooldown: " + cd + "s)" : " §7(ready)"));
        return true;
    }
}
