/*
 * Keeps one boss bar per player that shows the state of that player's ability, refreshed for every
 * online player on a 10-tick timer. Each refresh removes the bar if the player has no ability or
 * has bars turned off, creates it on first need, then picks one display: passive, active time
 * left, ready, or cooldown left. Bars are held in a map keyed by player UUID. removePlayer and
 * stopAll remove all viewers from a bar and drop its map entry.
 */
package com.pelsavio.plugin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class AbilityBossBar {
    private final AbilitiesPlugin plugin;
    private final AbilityManager manager;
    /**
     * Keyed by UUID rather than Player, so an entry is found again for the same player on later
     * refreshes.
     */
    private final Map<UUID, BossBar> bars = new ConcurrentHashMap<>();

    public AbilityBossBar(AbilitiesPlugin plugin, AbilityManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    public void start() {
        // Refresh every 10 ticks (twice per second).
        Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 10L, 10L);
    }

    private void tick() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            update(player);
        }
    }

    private void update(Player player) {
        AbilityType type = manager.get(player);
        boolean enabled = manager.isBossBarEnabled(player);

        // Removing here means that a later refresh where the ability is present and bars are
        // enabled builds a new bar from scratch.
        if (type == null || !enabled) {
            removePlayer(player);
            return;
        }

        BossBar bar = bars.get(player.getUniqueId());
        if (bar == null) {
            bar = Bukkit.createBossBar("", BarColor.GREEN, BarStyle.SOLID);
            bar.addPlayer(player);
            bars.put(player.getUniqueId(), bar);
        }

        // && binds tighter than ||, so the passive-mode check applies only to INJECTION. FORTIFIED
        // and passive-only types are always shown as passive.
        boolean effectivelyPassive = type.isPassiveOnly()
                || type == AbilityType.FORTIFIED
                || type == AbilityType.INJECTION && manager.getConfig().getInt(type, "passive-mode") >= 1;

        if (effectivelyPassive) {
            bar.setTitle("§a" + type.display() + " §7- Passive");
            bar.setColor(BarColor.GREEN);
            bar.setProgress(1.0);
            return;
        }

        // Show pity status for Gambler
        String pitySuffix = (type == AbilityType.GAMBLER)
                ? (manager.getGamblerPityStacks(player) > 0 ? " §7(Pity)" : " §7(No Pity)")
                : "";

        // Check for active duration first (before cooldown)
        long activeRemaining = manager.getSelfActiveRemainingSeconds(player);
        // Active time takes priority over cooldown: while an effect runs, the bar is blue and
        // drains. For example, 6 s left of 10 gives progress 0.6.
        if (activeRemaining > 0) {
            int activeTotal = manager.getSelfActiveDurationTotal(player);
            // A total of 0 yields progress 0 instead of dividing by zero. The clamp on the next
            // lines keeps the value inside the 0–1 range that setProgress accepts.
            double activeFraction = activeTotal > 0 ? (double) activeRemaining / activeTotal : 0;
            bar.setTitle("§b" + type.display() + " §7- Active " + activeRemaining + "s" + pitySuffix);
            bar.setColor(BarColor.BLUE);
            bar.setProgress(Math.max(0, Math.min(1, activeFraction)));
            return;
        }

        long remaining = manager.getCooldownRemainingSeconds(player);
        int total = manager.getConfig().getCooldownSeconds(type);

        if (remaining <= 0) {
            bar.setTitle("§a" + type.display() + " §f- READY" + pitySuffix);
            bar.setColor(BarColor.GREEN);
            bar.setProgress(1.0);
        } else {
            // Cooldown progress fills up as time passes: 30 s left of 120 gives 1 − 0.25 = 0.75.
            // RAPID's 0.2 s cooldown rounds to a total of 0, which makes the fraction 0.
            double fraction = total > 0 ? 1.0 - ((double) remaining / total) : 0;
            fraction = Math.max(0, Math.min(1, fraction));
            bar.setTitle("§c" + type.display() + " §7- " + remaining + "s" + pitySuffix);
            bar.setColor(BarColor.RED);
            bar.setProgress(fraction);
        }
    }

    /**
     * Removing all viewers takes the bar off the player's screen; dropping the map entry means the
     * next visible refresh creates a new bar.
     */
    public void removePlayer(Player player) {
        BossBar bar = bars.remove(player.getUniqueId());
        if (bar != null) {
            bar.removeAll();
        }
    }

    /**
     * Called from plugin shutdown; clears the map after every bar has lost its viewers.
     */
    public void stopAll() {
        for (BossBar bar : bars.values()) {
            bar.removeAll();
        }
        bars.clear();
    }
}
