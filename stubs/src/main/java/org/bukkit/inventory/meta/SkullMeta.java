// Stand-in of the server API: the meta of a player head.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {
    boolean setOwningPlayer(OfflinePlayer owner);
}
