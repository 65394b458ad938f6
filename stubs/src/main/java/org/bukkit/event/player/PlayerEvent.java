// Stand-in of the server API: something a player did.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

public abstract class PlayerEvent extends CancellableEvent {
    private final Player player;

    protected PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
