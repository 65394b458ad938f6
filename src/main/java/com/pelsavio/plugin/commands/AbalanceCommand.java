/*
 * Handles the admin command for ability tuning values. The first argument picks reload, save, list
 * or set, and anything else prints the usage text. Both list and set resolve the ability with
 * AbilityType.fromName, so either a constant name or a display name works. The set subcommand also
 * rejects keys that AbilityConfig.has does not know and values that do not parse as a double. A
 * successful set is written to disk at once by cfg.save, so it survives a later reload.
 */
package com.pelsavio.plugin.commands;

import com.pelsavio.plugin.AbilityConfig;
import com.pelsavio.plugin.AbilityManager;
import com.pelsavio.plugin.AbilityType;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class AbalanceCommand implements CommandExecutor {

    private final AbilityManager abilityManager;

    public AbalanceCommand(AbilityManager abilityManager) {
        this.abilityManager = abilityManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        AbilityConfig cfg = abilityManager.getConfig();

        if (args.length == 0) {
            usage(sender);
            return true;
        }

        // Only the subcommand word is lowercased here; the key in args[2] is passed on exactly as
        // typed.
        switch (args[0].toLowerCase()) {
            case "reload" -> {
                cfg.load();
                sender.sendMessage("§aConfig reloaded from disk.");
            }
            case "save" -> {
                cfg.save();
                sender.sendMessage("§aConfig saved to disk.");
            }
            case "list" -> {
                if (args.length < 2) {
                    sender.sendMessage("§cUsage: /abalance list <ability>");
                    return true;
                }
                AbilityType type = AbilityType.fromName(args[1]);
                if (type == null) {
                    sender.sendMessage("§cUnknown ability: " + args[1]);
                    return true;
                }
                Map<String, Number> values = cfg.describe(type);
                // An ability with no tunable values gets an explicit message instead of an empty
                // list.
                if (values.isEmpty()) {
                    sender.sendMessage("§7" + type.display() + " has no tunable values.");
                    return true;
                }
                // Renders the entries as key=value pairs joined by commas in the map's own
                // iteration order, for example "cooldown=30, damage-hearts=2.0".
                String joined = values.entrySet().stream()
                        .map(e -> e.getKey() + "=" + e.getValue())
                        .collect(Collectors.joining(", "));
                sender.sendMessage("§a" + type.display() + ": §f" + joined);
            }
            case "set" -> {
                if (args.length < 4) {
                    sender.sendMessage("§cUsage: /abalance set <ability> <key> <value>");
                    return true;
                }
                AbilityType type = AbilityType.fromName(args[1]);
                if (type == null) {
                    sender.sendMessage("§cUnknown ability: " + args[1]);
                    return true;
                }
                String key = args[2];
                // The key is checked before the number is parsed, so an unknown key is reported
                // even when the value is also invalid.
                if (!cfg.has(type, key)) {
                    sender.sendMessage("§cUnknown key '" + key + "' for " + type.display() + ". Use /abalance list "
                            + type.name() + " to see valid keys.");
                    return true;
                }
                double value;
                try {
                    // The value is parsed as a double even for whole-number stats, so typing 30 is
                    // stored and echoed back as 30.0.
                    value = Double.parseDouble(args[3]);
                } catch (NumberFormatException e) {
                    sender.sendMessage("§cInvalid number: " + args[3]);
                    return true;
                }
                cfg.set(type, key, value);
                cfg.save();
                sender.sendMessage("§aSet " + type.display() + "." + key + " = " + value);
            }
            default -> usage(sender);
        }
        // Every path returns true, which stops Bukkit from also printing the usage string from
        // plugin.yml.
        return true;
    }

    private void usage(CommandSender sender) {
        sender.sendMessage("§e/abalance set <ability> <key> <value> §7- change a stat (cooldown, damage-hearts, *-level, duration, radius, multiplier, etc)");
        sender.sendMessage("§e/abalance list <ability> §7- show current values for an ability");
        sender.sendMessage("§e/abalance save §7- write current values to config.yml");
        sender.sendMessage("§e/abalance reload §7- reload config.yml from disk");
        // Lists constant names because fromName accepts them and they contain no spaces, unlike
        // some display names such as "Dual Wielded".
        sender.sendMessage("§7Abilities: " + String.join(", ",
                Arrays.stream(AbilityType.values()).map(Enum::name).toList()));
    }
}
