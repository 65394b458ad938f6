/*
 * Handles /resetcd: with no arguments a player clears their own ability cooldown, "all" clears
 * every cooldown through AbilityManager, and otherwise the argument names one online player. Tab
 * completion offers "all" followed by the online player names.
 */
package com.pelsavio.plugin.commands;

import com.pelsavio.plugin.AbilityManager;

import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class ResetCooldownCommand implements CommandExecutor, TabCompleter {

    private final AbilityManager abilityManager;

    public ResetCooldownCommand(AbilityManager abilityManager) {
        this.abilityManager = abilityManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the sender is the target, so console senders only get the usage line.
        if (args.length == 0) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage("§cUsage: /resetcd <player|all>");
                return true;
            }
            abilityManager.resetCooldown(player);
            player.sendMessage("§aReset cooldown for " + player.getName() + ".");
            return true;
        }
        // "all" is checked before any player lookup, so a player actually named all can only reset
        // their own cooldown by running the command without arguments.
        if (args[0].equalsIgnoreCase("all")) {
            abilityManager.resetAllCooldowns();
            sender.sendMessage("§aReset ability cooldowns for everyone.");
            return true;
        }
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            sender.sendMessage("§cUnknown player: " + args[0]);
            return true;
        }
        abilityManager.resetCooldown(target);
        sender.sendMessage("§aReset cooldown for " + target.getName() + ".");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Only the first argument is completed; further words get no suggestions.
        if (args.length != 1) return List.of();
        return GiveCommand.matching(Stream.concat(Stream.of("all"),
                Bukkit.getOnlinePlayers().stream().map(Player::getName)), args[0]);
    }
}
