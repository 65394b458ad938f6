/*
 * Handles /give <player> <ability>: finds an online player by exact name, joins the remaining
 * words into an ability name, checks through AbilityManager that the ability may be assigned, then
 * assigns it and tells both sides. Every path returns true, so Bukkit never prints the command's
 * own usage text. Tab completion suggests online names for the first word and AbilityType constant
 * names for the second.
 */
package com.pelsavio.plugin.commands;

import com.pelsavio.plugin.AbilityManager;
import com.pelsavio.plugin.AbilityType;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class GiveCommand implements CommandExecutor, TabCompleter {

    private final AbilityManager abilityManager;

    public GiveCommand(AbilityManager abilityManager) {
        this.abilityManager = abilityManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // At least a player name and one word of the ability name are required.
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /give <player> <ability>");
            return true;
        }
        // getPlayerExact matches only online players whose name matches in full.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            sender.sendMessage("§cUnknown player: " + args[0]);
            return true;
        }
        // Display names may hold spaces ("Ghost Step"), so the rest of the line is the ability.
        String abilityName = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        AbilityType type = AbilityType.fromName(abilityName);
        if (type == null) {
            sender.sendMessage("§cUnknown ability: " + abilityName);
            return true;
        }
        // canAssign runs before assign, so a refused ability leaves the target's current one
        // unchanged.
        if (!abilityManager.canAssign(target, type)) {
            sender.sendMessage("§c" + type.display()
                    + " is disabled or already taken by another player in unique ability mode.");
            return true;
        }
        abilityManager.assign(target, type);
        sender.sendMessage("§aGave " + target.getName() + " the ability: " + type.display());
        // When a player gives an ability to themself, they receive both this message and the one
        // above.
        target.sendMessage("§aYour ability is now: " + type.display());
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) {
            return matching(Bukkit.getOnlinePlayers().stream().map(Player::getName), args[0]);
        }
        if (args.length == 2) {
            // Suggests the enum constant names only for the second word; later words of a spaced
            // name get no suggestions.
            return matching(Arrays.stream(AbilityType.values()).map(Enum::name), args[1]);
        }
        return List.of();
    }

    /**
     * Case-insensitive prefix filter shared with the other commands; an empty typed string matches
     * every option.
     */
    static List<String> matching(Stream<String> options, String typed) {
        return options.filter(o -> o.toLowerCase().startsWith(typed.toLowerCase())).toList();
    }
}
