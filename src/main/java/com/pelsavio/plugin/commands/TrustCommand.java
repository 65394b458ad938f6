/*
 * Handles /trust for players: "list" prints the sender's trusted players, "remove <name>" takes
 * one off the list, and any other first word is taken as an online player to trust. The trust list
 * lives in AbilityManager, keyed by UUID. Tab completion offers the two keywords and online names.
 */
package com.pelsavio.plugin.commands;

import com.pelsavio.plugin.AbilityManager;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class TrustCommand implements CommandExecutor, TabCompleter {

    private final AbilityManager abilityManager;

    public TrustCommand(AbilityManager abilityManager) {
        this.abilityManager = abilityManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cOnly players can use this command.");
            return true;
        }
        // && binds tighter than ||, so this catches either no arguments at all or "remove" given
        // without a name.
        if (args.length == 0 || args[0].equalsIgnoreCase("remove") && args.length < 2) {
            player.sendMessage("§cUsage: /trust <player> | /trust remove <player> | /trust list");
            return true;
        }

        // Keywords are matched before names, so a player named list or remove cannot be trusted by
        // name with this command.
        switch (args[0].toLowerCase()) {
            case "list" -> {
                Set<UUID> trusted = abilityManager.getTrustList(player);
                if (trusted.isEmpty()) {
                    player.sendMessage("§7You don't trust anyone.");
                    return true;
                }
                String names = trusted.stream()
                        .map(id -> {
                            OfflinePlayer p = Bukkit.getOfflinePlayer(id);
                            // The name can be null for a UUID the server has never seen, so the
                            // raw UUID is shown instead.
                            return p.getName() != null ? p.getName() : id.toString();
                        })
                        .collect(Collectors.joining(", "));
                player.sendMessage("§aTrusted players: §f" + names);
            }
            case "remove" -> {
                // Untrusting goes by name, so it works for players who are offline too.
                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                // untrust reports whether anything was removed; both messages echo the name
                // exactly as typed.
                if (abilityManager.untrust(player, target)) {
                    player.sendMessage("§aYou no longer trust " + args[1] + ".");
                } else {
                    player.sendMessage("§c" + args[1] + " is not on your trust list.");
                }
            }
            default -> {
                // Trusting needs the player to be online, unlike removing.
                Player target = Bukkit.getPlayerExact(args[0]);
                if (target == null) {
                    player.sendMessage("§cUnknown player: " + args[0]);
                    return true;
                }
                abilityManager.trust(player, target);
                player.sendMessage("§aYou now trust " + target.getName() + ". Your abilities will spare them.");
            }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // A stream can be consumed only once; each branch below uses it at most once, so building
        // it here is enough.
        Stream<String> names = Bukkit.getOnlinePlayers().stream().map(Player::getName);
        if (args.length == 1) {
            // The keywords come before player names in the suggestions.
            return GiveCommand.matching(Stream.concat(Stream.of("remove", "list"), names), args[0]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("remove")) {
            return GiveCommand.matching(names, args[1]);
        }
        return List.of();
    }
}
