// Stand-in of the server API: a player presses the swap-hands key.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerSwapHandItemsEvent extends PlayerEvent {
    public PlayerSwapHandItemsEvent(Player player) {
        super(player);
    }
}
