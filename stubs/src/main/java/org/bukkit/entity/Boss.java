// Stand-in of the server API: an entity that shows its own boss bar.
package org.bukkit.entity;

import org.bukkit.boss.BossBar;

public interface Boss extends Entity {
    BossBar getBossBar();
}
