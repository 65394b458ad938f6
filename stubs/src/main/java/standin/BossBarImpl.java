// Stand-in of the server: a boss bar and the players it is shown to.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/**
 * Only records the title, colour, progress and viewers for inspection; unlike the server's bar it
 * keeps no style and displays nothing to anyone.
 */
public class BossBarImpl implements BossBar {
    private final List<Player> players = new ArrayList<>();
    private String title;
    private BarColor color;
    private double progress = 1.0;

    BossBarImpl(String title, BarColor color) {
        this.title = title;
        this.color = color;
    }

    @Override
    public void addPlayer(Player player) {
        if (!players.contains(player)) players.add(player);
    }

    @Override
    public void removeAll() {
        players.clear();
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setColor(BarColor color) {
        this.color = color;
    }

    @Override
    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0 and 1");
        this.progress = progress;
    }

    public List<Player> players() {
        return players;
    }

    public String title() {
        return title;
    }

    public BarColor color() {
        return color;
    }

    public double progress() {
        return progress;
    }
}
