// Stand-in of the server: the console, which keeps and prints what it is told.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

public class ConsoleSender implements CommandSender {
    private final StandInServer server;
    private final List<String> messages = new ArrayList<>();

    ConsoleSender(StandInServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.print("CONSOLE << " + message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    public List<String> messages() {
        return messages;
    }
}
