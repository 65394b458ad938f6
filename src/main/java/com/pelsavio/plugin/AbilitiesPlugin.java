/*
 * Bukkit plugin entry point that builds the shared ability config, ability manager, boss bar and
 * reroll manager, then hands them to every listener, command and repeating task. Construction
 * order matters: the config comes first because the manager and reroll manager take it, and the
 * manager comes before the boss bar, listeners and commands that take it. Repeating tasks loop
 * over online players at fixed tick periods and call the manager's per-ability tick methods. On
 * shutdown, state is saved and bars are removed.
 */
package com.pelsavio.plugin;

import com.pelsavio.plugin.commands.AbalanceCommand;
import com.pelsavio.plugin.commands.AbilityCommand;
import com.pelsavio.plugin.commands.AdminGuiCommand;
import com.pelsavio.plugin.commands.GiveCommand;
import com.pelsavio.plugin.commands.ResetCooldownCommand;
import com.pelsavio.plugin.commands.TrustCommand;
import com.pelsavio.plugin.gui.AbilitiesGui;
import com.pelsavio.plugin.listeners.ActivationListener;
import com.pelsavio.plugin.listeners.CleanupListener;
import com.pelsavio.plugin.listeners.CombatListener;
import com.pelsavio.plugin.listeners.DeathListener;
import com.pelsavio.plugin.listeners.DemolitionListener;
import com.pelsavio.plugin.listeners.DualWieldListener;
import com.pelsavio.plugin.listeners.GliderListener;
import com.pelsavio.plugin.listeners.GrinderListener;
import com.pelsavio.plugin.listeners.ItemDamageListener;
import com.pelsavio.plugin.listeners.MiscProjectileListener;
import com.pelsavio.plugin.listeners.ParalysisListener;
import com.pelsavio.plugin.listeners.RerollListener;
import com.pelsavio.plugin.listeners.SummonListener;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class AbilitiesPlugin extends JavaPlugin {
    /**
     * All four fields stay null until onEnable assigns them, which is why onDisable checks each
     * one before use.
     */
    private AbilityManager abilityManager;
    private AbilityConfig abilityConfig;
    private AbilityBossBar bossBar;
    private RerollManager rerollManager;

    @Override
    public void onEnable() {
        abilityConfig = new AbilityConfig(this);
        abilityManager = new AbilityManager(this, abilityConfig);
        bossBar = new AbilityBossBar(this, abilityManager);
        rerollManager = new RerollManager(this, abilityConfig);
        // Runs once at enable, after the reroll manager is built from the config and before any
        // listener or command exists.
        rerollManager.refreshRecipe();

        // Every listener receives the same manager instance, so they all read and change one
        // shared ability state.
        getServer().getPluginManager().registerEvents(new ActivationListener(abilityManager), this);
        getServer().getPluginManager().registerEvents(new CombatListener(abilityManager), this);
        getServer().getPluginManager().registerEvents(new DeathListener(abilityManager), this);
        getServer().getPluginManager().registerEvents(new ParalysisListener(abilityManager), this);
        getServer().getPluginManager().registerEvents(new ItemDamageListener(abilityManager), this);
        // This is the one listener that also receives the boss bar, besides the manager.
        getServer().getPluginManager().registerEvents(new CleanupListener(abilityManager, bossBar), this);
        getServer().getPluginManager().registerEvents(new SummonListener(abilityManager), this);
        getServer().getPluginManager().registerEvents(new RerollListener(abilityManager, rerollManager), this);
        getServer().getPluginManager().registerEvents(new DemolitionListener(abilityManager), this);
        getServer().getPluginManager().registerEvents(new GliderListener(abilityManager), this);
        getServer().getPluginManager().registerEvents(new MiscProjectileListener(abilityManager), this);
        getServer().getPluginManager().registerEvents(new GrinderListener(abilityManager), this);
        getServer().getPluginManager().registerEvents(new DualWieldListener(abilityManager), this);

        // One GUI instance serves as an event listener here and is also passed to the /ability and
        // /aadmin commands below, so all three share its state.
        AbilitiesGui gui = new AbilitiesGui(this, abilityManager, rerollManager);
        getServer().getPluginManager().registerEvents(gui, this);

        GiveCommand giveCommand = new GiveCommand(abilityManager);
        // getCommand returns null when the command is not declared in the plugin's plugin.yml, so
        // each name used here must be declared there or enabling throws.
        getCommand("give").setExecutor(giveCommand);
        getCommand("give").setTabCompleter(giveCommand);

        TrustCommand trustCommand = new TrustCommand(abilityManager);
        getCommand("trust").setExecutor(trustCommand);
        getCommand("trust").setTabCompleter(trustCommand);

        getCommand("ability").setExecutor(new AbilityCommand(abilityManager, gui));
        getCommand("abalance").setExecutor(new AbalanceCommand(abilityManager));
        getCommand("aadmin").setExecutor(new AdminGuiCommand(gui));

        ResetCooldownCommand resetCommand = new ResetCooldownCommand(abilityManager);
        getCommand("resetcd").setExecutor(resetCommand);
        getCommand("resetcd").setTabCompleter(resetCommand);

        // Runs every 20 ticks, which is once per second at the normal 20 ticks per second, with
        // the first run 20 ticks after enable.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                abilityManager.tickBerserk(p);
                abilityManager.tickHeroic(p);
                abilityManager.tickFortified(p);
                abilityManager.tickHaunted(p);
                abilityManager.tickAssassin(p);
            }
        }, 20L, 20L);

        // Period of 1 tick: the miner check runs on every server tick.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                abilityManager.tickMiner(p);
            }
        }, 1L, 1L);

        // Every 2 ticks, which is 10 times per second at normal speed.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                abilityManager.tickLiquid(p);
            }
        }, 2L, 2L);

        // These two calls take no player and run once per period (every 10 and every 2 ticks), not
        // once per online player.
        Bukkit.getScheduler().runTaskTimer(this, () -> abilityManager.tickSummons(), 10L, 10L);
        Bukkit.getScheduler().runTaskTimer(this, () -> abilityManager.tickWitherHeight(), 2L, 2L);

        // A second per-tick task, separate from the miner task, that runs five per-player checks
        // each tick.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                abilityManager.tickParachute(p);
                abilityManager.tickGrinder(p);
                abilityManager.tickHiddenEquipment(p);
                abilityManager.tickDualWieldRelease(p);
                abilityManager.tickInvisFireSuppress(p);
            }
        }, 1L, 1L);

        // Started last, so the boss bar's own 10-tick refresh timer only begins once everything
        // above is set up.
        bossBar.start();
    }

    @Override
    public void onDisable() {
        // Order of shutdown steps: config is written, then player data is saved, then pending
        // restores run for each online player, then every bar is removed.
        if (abilityConfig != null) abilityConfig.save();
        if (abilityManager != null) abilityManager.savePlayerData();
        if (abilityManager != null) Bukkit.getOnlinePlayers().forEach(abilityManager::runPendingRestores);
        if (bossBar != null) bossBar.stopAll();
    }

    /**
     * Returns null if called before onEnable has run.
     */
    public AbilityManager getAbilityManager() { return abilityManager; }
}
