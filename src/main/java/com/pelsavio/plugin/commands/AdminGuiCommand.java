/*
 * Command that opens the main abilities GUI for the player who runs it; any sender that is not a
 * player gets an error instead.
 */
package com.pelsavio.plugin.commands;

import com.pelsavio.plugin.gui.AbilitiesGui;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AdminGuiCommand implements CommandExecutor {
    private final AbilitiesGui gui;

    public AdminGuiCommand(AbilitiesGui gui) {
        this.gui = gui;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The GUI needs a Player to open for, so console and command blocks stop here.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cOnly players can use this command.");
            return true;
        }
        gui.openMain(player);
        return true;
    }
}
