/*
 * Runs the plugin's commands as players or as the console, and checks replies, tab completion,
 * stored YAML and effects in the world. Each assertion reads only the newest message, through last
 * or lastConsole. The ability helper returns a player's /ability reply. Settings are changed both
 * through /abalance and directly on the manager's AbilityConfig, and the files are checked after
 * each route. Player-only commands are expected to refuse the console with one shared message.
 */
package com.pelsavio.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import standin.InventoryImpl;
import standin.ItemMetaImpl;
import standin.PlayerImpl;

class CommandsTest extends ServerHarness {
    static final String PLAYERS_ONLY = "§cOnly players can use this command.";
    /**
     * Shared tail of the refusal for a disabled ability or one held elsewhere in unique mode;
     * callers prefix the display name.
     */
    static final String TAKEN = " is disabled or already taken by another player in unique ability mode.";

    String ability(PlayerImpl p) {
        // The /ability reply names the ability and whether it is ready or cooling down, or says
        // there is none.
        run(p, "/ability");
        return last(p);
    }

    @Test
    void giveAssignsByNameOrDisplayNameTellsBothSavesAndTabCompletes() {
        PlayerImpl alex = player("Alex");
        player("Bob");
        // Abilities can be given by a display name containing a space or in lower case;
        // players.yml stores the enum constant name under the player's UUID.
        console("/give Alex Ghost Step");
        assertEquals("§aGave Alex the ability: Ghost Step", lastConsole());
        assertEquals("§aYour ability is now: Ghost Step", last(alex));
        assertEquals("GHOST_STEP", file("players.yml").getString("players." + alex.getUniqueId()));
        console("/give Alex cowardly");
        assertEquals("§aAbility: Cowardly §7(ready)", ability(alex));
        assertEquals("COWARDLY", file("players.yml").getString("players." + alex.getUniqueId()));

        // Player names complete by prefix regardless of case; an empty second word lists every
        // ability, and "gH" matches only GHOST_STEP.
        assertEquals(List.of("Alex", "Bob"), server.tabComplete(server.console(), "/give "));
        assertEquals(List.of("Bob"), server.tabComplete(server.console(), "/give b"));
        assertEquals(AbilityType.values().length, server.tabComplete(server.console(), "/give Alex ").size());
        assertEquals(List.of("GHOST_STEP"), server.tabComplete(server.console(), "/give Alex gH"));
    }

    @Test
    void giveRefusesMissingArgsUnknownsDisabledAndTakenInUniqueMode() {
        PlayerImpl alex = player("Alex");
        PlayerImpl bob = player("Bob");
        // A missing argument gives the usage line before any lookup, and a multi-word unknown
        // ability is reported whole.
        console("/give Alex");
        assertEquals("§cUsage: /give <player> <ability>", lastConsole());
        console("/give Nobody Lucky");
        assertEquals("§cUnknown player: Nobody", lastConsole());
        console("/give Alex Flying Pig");
        assertEquals("§cUnknown ability: Flying Pig", lastConsole());

        // A disabled ability is refused with the unique-mode message and nothing is written to
        // players.yml.
        manager().getConfig().setAbilityEnabled(AbilityType.LUCKY, false);
        console("/give Alex Lucky");
        assertEquals("§cLucky" + TAKEN, lastConsole());
        assertEquals("§7You don't have an ability.", ability(alex));
        assertNull(file("players.yml").getString("players." + alex.getUniqueId()));

        // Alex gets Berserk before unique mode is on; afterwards Bob is refused, while giving it
        // to Alex again succeeds because Alex is the holder.
        console("/give Alex Berserk");
        manager().getConfig().setUniqueAbilityMode(true);
        console("/give Bob Berserk");
        assertEquals("§cBerserk" + TAKEN, lastConsole());
        assertEquals("§7You don't have an ability.", ability(bob));
        console("/give Alex Berserk");
        assertEquals("§aGave Alex the ability: Berserk", lastConsole());
    }

    @Test
    void abilityShowsNameAndCooldownOrNoneAndRefusesConsole() {
        PlayerImpl alex = player("Alex");
        assertEquals("§7You don't have an ability.", ability(alex));
        console("/give Alex Cowardly");
        console("/abalance set Cowardly cooldown 30.5");
        assertEquals("§aAbility: Cowardly §7(ready)", ability(alex));
        alex.swapHands();
        // The 30.5-second cooldown is reported as 30s, so the fraction is dropped.
        assertEquals("§aAbility: Cowardly §7(cooldown: 30s)", ability(alex));
    }

    @Test
    void playerOnlyCommandsRefuseTheConsole() {
        for (String line : List.of("/ability", "/trust Alex", "/aadmin")) {
            console(line);
            // The command line is passed as the failure message, so a failure names the command
            // that broke.
            assertEquals(PLAYERS_ONLY, lastConsole(), line);
        }
    }

    @Test
    void settingsClickFlipsBossBarAndSavesIt() {
        PlayerImpl alex = player("Alex");
        String path = "bossbar." + alex.getUniqueId();
        // Slot 4 of the settings screen flips the boss bar, starting ON, and each flip is saved at
        // once under bossbar.<uuid>.
        run(alex, "/ability settings");
        InventoryImpl screen = alex.openInventory();
        assertEquals("My Ability Settings", screen.getTitle());
        assertEquals("§aBoss Bar: ON", name(screen));
        alex.click(4, false, false);
        assertEquals("§7Boss Bar: OFF", name(alex.openInventory()));
        assertFalse(file("players.yml").getBoolean(path, true));
        alex.click(4, false, false);
        assertEquals("§aBoss Bar: ON", name(alex.openInventory()));
        assertEquals(true, file("players.yml").getBoolean(path, false));
    }

    static String name(InventoryImpl screen) {
        return ((ItemMetaImpl) screen.getItem(4).getItemMeta()).getDisplayName();
    }

    @Test
    void trustListsRemovesEvenAfterLeavingAndTabCompletes() {
        PlayerImpl alex = player("Alex");
        PlayerImpl bob = player("Bob");
        run(alex, "/trust list");
        assertEquals("§7You don't trust anyone.", last(alex));
        run(alex, "/trust Bob");
        assertEquals("§aYou now trust Bob. Your abilities will spare them.", last(alex));
        // Completion offers the subcommands before online names, filters both by prefix regardless
        // of case, and offers nothing after "list".
        assertEquals(List.of("remove", "list", "Alex", "Bob"), server.tabComplete(alex, "/trust "));
        assertEquals(List.of("remove"), server.tabComplete(alex, "/trust rE"));
        assertEquals(List.of("Bob"), server.tabComplete(alex, "/trust remove b"));
        assertEquals(List.of(), server.tabComplete(alex, "/trust list "));

        // Trust is kept by name after Bob leaves, so he can still be listed and removed; a second
        // removal reports he is not on the list.
        server.quit(bob);
        run(alex, "/trust list");
        assertEquals("§aTrusted players: §fBob", last(alex));
        run(alex, "/trust remove Bob");
        assertEquals("§aYou no longer trust Bob.", last(alex));
        run(alex, "/trust remove Bob");
        assertEquals("§cBob is not on your trust list.", last(alex));
        run(alex, "/trust list");
        assertEquals("§7You don't trust anyone.", last(alex));
    }

    @Test
    void trustRefusesBadLinesAndSparesTrustedFromShockwave() {
        PlayerImpl alex = player("Alex", "Cowardly", 0, 0, 0);
        // Bob and Carl stand 2 blocks away, inside the default Cowardly radius of 4; trusted Bob
        // keeps 20 health while Carl loses 2.
        PlayerImpl bob = player("Bob", null, 2, 0, 0);
        PlayerImpl carl = player("Carl", null, 0, 2, 0);
        for (String line : List.of("/trust", "/trust remove")) {
            run(alex, line);
            assertEquals("§cUsage: /trust <player> | /trust remove <player> | /trust list", last(alex));
        }
        run(alex, "/trust Nobody");
        assertEquals("§cUnknown player: Nobody", last(alex));

        run(alex, "/trust Bob");
        alex.swapHands();
        assertEquals(20.0, bob.getHealth());
        assertEquals(18.0, carl.getHealth());
    }

    @Test
    void resetcdClearsOwnOnePlayersOrEveryones() {
        PlayerImpl alex = player("Alex", "Cowardly", 0, 0, 0);
        // Bob stands 100 blocks away so Alex's shockwave cannot reach him; both still start a
        // 30-second cooldown.
        PlayerImpl bob = player("Bob", "Cowardly", 100, 0, 0);
        String ready = "§aAbility: Cowardly §7(ready)";
        String cooling = "§aAbility: Cowardly §7(cooldown: 30s)";
        console("/abalance set Cowardly cooldown 30.5");
        alex.swapHands();
        bob.swapHands();
        // A bare /resetcd clears only the caller, the console must name a player, and "all" run by
        // a player clears both.
        run(alex, "/resetcd");
        assertEquals("§aReset cooldown for Alex.", last(alex));
        assertEquals(ready, ability(alex));
        assertEquals(cooling, ability(bob));
        console("/resetcd Bob");
        assertEquals("§aReset cooldown for Bob.", lastConsole());
        assertEquals(ready, ability(bob));

        alex.swapHands();
        bob.swapHands();
        run(bob, "/resetcd all");
        assertEquals("§aReset ability cooldowns for everyone.", last(bob));
        assertEquals(ready, ability(alex));
        assertEquals(ready, ability(bob));
    }

    @Test
    void resetcdRefusesUnknownPlayerAndBareConsoleAndTabCompletes() {
        player("Alex");
        player("Bob");
        console("/resetcd Nobody");
        assertEquals("§cUnknown player: Nobody", lastConsole());
        console("/resetcd");
        assertEquals("§cUsage: /resetcd <player|all>", lastConsole());
        // "all" completes before online names, with prefix filtering, and nothing completes after
        // a player name.
        assertEquals(List.of("all", "Alex", "Bob"), server.tabComplete(server.console(), "/resetcd "));
        assertEquals(List.of("all", "Alex"), server.tabComplete(server.console(), "/resetcd A"));
        assertEquals(List.of(), server.tabComplete(server.console(), "/resetcd Alex "));
    }

    @Test
    void abalanceSetsListsSavesAndReloads() throws Exception {
        PlayerImpl alex = player("Alex", "Cowardly", 0, 0, 0);
        // Bob is 5 blocks away, outside the default radius of 4, so the first shockwave misses;
        // after radius 6 is set, the second costs him 2.
        PlayerImpl bob = player("Bob", null, 5, 0, 0);
        alex.swapHands();
        assertEquals(20.0, bob.getHealth());

        console("/abalance set Cowardly radius 6");
        assertEquals("§aSet Cowardly.radius = 6.0", lastConsole());
        assertEquals(6.0, file("config.yml").getDouble("abilities.COWARDLY.radius", 0));
        console("/abalance list cowardly");
        // The list shows keys in alphabetical order, with the whole-number radius printed without
        // decimals.
        assertEquals("§aCowardly: §fcooldown=60, damage-hearts=1.0, knockback=3.0, radius=6", lastConsole());
        run(alex, "/resetcd");
        alex.swapHands();
        assertEquals(18.0, bob.getHealth());

        // A value set directly on the config only reaches config.yml after /abalance save.
        manager().getConfig().set(AbilityType.LUCKY, "cooldown", 7);
        console("/abalance save");
        assertEquals("§aConfig saved to disk.", lastConsole());
        assertEquals(7.0, file("config.yml").getDouble("abilities.LUCKY.cooldown", 0));

        // The file is edited on disk and /abalance reload must pick up radius 2.
        File f = new File(server.plugin().getDataFolder(), "config.yml");
        YamlConfiguration edited = file("config.yml");
        edited.set("abilities.COWARDLY.radius", 2);
        edited.save(f);
        console("/abalance reload");
        assertEquals("§aConfig reloaded from disk.", lastConsole());
        console("/abalance list Cowardly");
        assertEquals("§aCowardly: §fcooldown=60, damage-hearts=1.0, knockback=3.0, radius=2", lastConsole());
    }

    @Test
    void abalanceRefusesBadAbilityKeyNumberAndMissingArgs() {
        // Each refused command must leave config.yml with no abilities section, and an unknown
        // subcommand replies with every ability's enum name.
        console("/abalance set Flying radius 1");
        assertEquals("§cUnknown ability: Flying", lastConsole());
        console("/abalance set Cowardly speed 1");
        assertEquals("§cUnknown key 'speed' for Cowardly. Use /abalance list COWARDLY to see valid keys.",
                lastConsole());
        console("/abalance set Cowardly radius big");
        assertEquals("§cInvalid number: big", lastConsole());
        console("/abalance set Cowardly radius");
        assertEquals("§cUsage: /abalance set <ability> <key> <value>", lastConsole());
        console("/abalance list");
        assertEquals("§cUsage: /abalance list <ability>", lastConsole());
        console("/abalance list Flying");
        assertEquals("§cUnknown ability: Flying", lastConsole());
        console("/abalance frobnicate");
        assertEquals("§7Abilities: " + String.join(", ", Arrays.stream(AbilityType.values()).map(Enum::name).toList()),
                lastConsole());
        assertNull(file("config.yml").getConfigurationSection("abilities"));
    }

    @Test
    void configDefaultsCooldownFallbackAndResetToDefault() {
        AbilityConfig cfg = manager().getConfig();
        // Unset keys read their defaults, such as Wizard's 2.8 damage hearts.
        assertEquals(2.8, cfg.getDouble(AbilityType.WIZARD, "damage-hearts"));
        assertEquals(4, cfg.getInt(AbilityType.COWARDLY, "radius"));
        // A cooldown of 0 or −3 reads as the 60-second default, while 0.4 is kept, so only values
        // at or below zero fall back.
        console("/abalance set Cowardly cooldown 0");
        assertEquals(60.0, cfg.getCooldownSecondsPrecise(AbilityType.COWARDLY));
        console("/abalance set Cowardly cooldown -3");
        assertEquals(60.0, cfg.getCooldownSecondsPrecise(AbilityType.COWARDLY));
        console("/abalance set Rapid cooldown 0.4");
        assertEquals(0.4, cfg.getCooldownSecondsPrecise(AbilityType.RAPID));

        console("/abalance set Cowardly radius 9");
        cfg.cycleMaterial(AbilityType.ALCHEMY, "block", true);
        assertEquals(Material.OBSIDIAN, cfg.getMaterial(AbilityType.ALCHEMY, "block"));
        // Reset restores the radius and material for the chosen abilities and removes their keys
        // from config.yml, but leaves Rapid's stored cooldown in place.
        cfg.resetToDefault(AbilityType.COWARDLY);
        cfg.resetToDefault(AbilityType.ALCHEMY);
        console("/abalance list Cowardly");
        assertEquals("§aCowardly: §fcooldown=60, damage-hearts=1.0, knockback=3.0, radius=4", lastConsole());
        assertEquals(Material.REINFORCED_DEEPSLATE, cfg.getMaterial(AbilityType.ALCHEMY, "block"));
        assertNull(file("config.yml").getString("abilities.COWARDLY.radius"));
        assertEquals(0.4, file("config.yml").getDouble("abilities.RAPID.cooldown", 0));
    }
}
