// Stand-in of the server API: a player who may or may not be online.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    Player getPlayer();

    String getName();

    UUID getUniqueId();
}
