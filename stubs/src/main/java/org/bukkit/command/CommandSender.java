// Stand-in of the server API: whoever runs a command, a player or the console.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();
}
