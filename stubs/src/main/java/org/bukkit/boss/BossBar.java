// Stand-in of the server API: a bar shown at the top of its players' screens.
package org.bukkit.boss;

import org.bukkit.entity.Player;

public interface BossBar {
    void addPlayer(Player player);

    void removeAll();

    void setTitle(String title);

    void setColor(BarColor color);

    void setProgress(double progress);
}
