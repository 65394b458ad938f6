// Stand-in of the server API: the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File dataFolder;
    private Logger logger;
    private Map<String, PluginCommand> commands;

    /** Called once by the server that loads the plug-in, before onEnable. */
    public final void init(Server server, String name, File dataFolder, Map<String, PluginCommand> commands) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(name);
        this.commands = commands;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return name;
    }

    public PluginCommand getCommand(String command) {
        return commands.get(command);
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }
}
