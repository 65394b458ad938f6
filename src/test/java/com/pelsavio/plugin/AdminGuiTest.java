/*
 * Drives the admin inventory screens opened by /aadmin through simulated slot clicks. It checks
 * the titles, item names, lore, chat messages, saved YAML files and registered recipes that
 * result. Each test starts on the main admin screen, and each click changes the open screen, so
 * every slot number in a click sequence refers to whichever screen the previous click opened. The
 * helpers read items from the admin's currently open inventory, so they need that slot to hold an
 * item with metadata.
 */
package com.pelsavio.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.InventoryImpl;
import standin.ItemMetaImpl;
import standin.PlayerImpl;

class AdminGuiTest extends ServerHarness {
    /**
     * The admin player, recreated before every test; every helper below acts on its open
     * inventory.
     */
    PlayerImpl a;

    @BeforeEach
    void open() {
        // Every test therefore begins on the top-level screen, whose title the last test checks as
        // "Abilities Admin".
        a = player("Admin");
        run(a, "/aadmin");
    }

    /**
     * Plain clicks with both modifier flags false; steps that need modified clicks call a.click
     * directly with the flags set.
     */
    void click(int... slots) {
        for (int s : slots) a.click(s, false, false);
    }

    ItemMetaImpl meta(int slot) {
        return (ItemMetaImpl) a.openInventory().getItem(slot).getItemMeta();
    }

    String name(int slot) {
        return meta(slot).getDisplayName();
    }

    String lore(int slot) {
        // Only the first lore line is returned, and it throws if the item has no lore.
        return meta(slot).getLore().get(0);
    }

    String title() {
        return a.openInventory().getTitle();
    }

    List<Material> recipe() {
        // Takes the first registered recipe and casts it to shapeless, so it relies on the reroll
        // recipe being the only one registered.
        return ((ShapelessRecipe) server.recipes().iterator().next()).getIngredients();
    }

    @Test
    void managePlayerGiveRemoveResetCooldownAndOfflineGive() {
        // Bob holds Lively, and swapping hands triggers it so that a cooldown is running when the
        // player list is drawn.
        PlayerImpl bob = player("Bob", "Lively", 0, 0, 0);
        bob.swapHands();
        click(1);
        assertEquals("Players & Abilities", title());
        List<String> info = meta(0).getLore();
        assertEquals(List.of("§7Ability: §fLively", "§aOnline"), info.subList(0, 2));
        // Only the prefix is checked because the remaining time depends on when the test runs.
        assertTrue(info.get(2).startsWith("§cCooldown: "));
        click(0);
        assertEquals("Manage Bob", title());
        assertEquals("§7Current ability: §fLively", lore(0));
        // Slot 6 of the manage screen resets the cooldown, which the following /ability confirms
        // as ready.
        click(6);
        assertEquals("§aReset cooldown for Bob.", last(a));
        run(bob, "/ability");
        assertEquals("§aAbility: Lively §7(ready)", last(bob));
        click(2);
        assertEquals("Give Ability", title());
        // The give screen marks Bob's current ability (Lively, slot 2), and slot 1 gives Rapid,
        // which both sides are told about and the manage screen reflects.
        assertEquals("§aCurrently equipped", lore(2));
        click(1);
        assertEquals("§aGave Bob the ability: Rapid", last(a));
        assertEquals("§aYour ability is now: Rapid", last(bob));
        assertEquals("§7Current ability: §fRapid", lore(0));
        // Slot 4 removes the ability and tells both the admin and Bob.
        click(4);
        assertEquals("§aRemoved ability.", last(a));
        assertEquals("§cYour ability has been removed.", last(bob));
        run(bob, "/ability");
        assertEquals("§7You don't have an ability.", last(bob));
        click(2);
        // Bob leaves while the give screen is open, so the next give must be refused with the
        // offline message.
        server.quit(bob);
        click(3);
        assertEquals("§cThat player is offline.", last(a));
        // Slots 53 and 8 lead back to the player list; with no player holding an ability, slot 4
        // holds the empty-list placeholder.
        click(53, 8);
        assertEquals("§7No players have abilities yet", name(4));
        // The message count taken before the placeholder click proves that the click sends nothing
        // and leaves the list screen open.
        int told = a.messages().size();
        click(4);
        assertEquals("Players & Abilities", title());
        assertEquals(told, a.messages().size());
    }

    @Test
    void balanceEditStepsBoundsTogglesMaterialAndReset() {
        // The fractional cooldown is set first; the screen shows it as 12, so the displayed value
        // drops the fraction.
        console("/abalance set Lively cooldown 12.5");
        click(3);
        assertEquals("Balance Abilities", title());
        click(2);
        assertEquals("Balance: Lively", title());
        assertEquals("§7Current value: §f12", lore(1));
        // One plain click is saved straight to config.yml as 17.0.
        click(1);
        assertEquals(17.0, file("config.yml").getDouble("abilities.LIVELY.cooldown", 0));
        // Two modified clicks bring the value to 42; two clicks with both flags then stop at 0
        // rather than going negative.
        a.click(1, true, false);
        a.click(1, false, true);
        assertEquals("§7Current value: §f42", lore(1));
        a.click(1, true, true);
        a.click(1, true, true);
        assertEquals("§7Current value: §f0", lore(1));
        a.click(3, true, false);
        assertEquals("§7Current value: §f1", lore(3));

        // Slot 8 returns to the ability list and slot 20 opens Piercing, whose slot 3 is an on/off
        // value that plain and modified clicks both just flip.
        click(8, 20);
        assertEquals("Balance: Piercing", title());
        assertEquals("§7Current value: §fOFF", lore(3));
        click(3);
        assertEquals("§7Current value: §fON", lore(3));
        click(3);
        assertEquals("§7Current value: §fOFF", lore(3));
        a.click(3, true, false);
        assertEquals("§7Current value: §fON", lore(3));
        // Five second-flag clicks on slot 1 end at 100, the bound this step checks.
        for (int i = 0; i < 5; i++) a.click(1, false, true);
        assertEquals("§7Current value: §f100", lore(1));

        // Slot 25 opens Alchemy, whose slot 4 cycles a block material, saved to config by its enum
        // name.
        click(8, 25);
        assertEquals(Material.REINFORCED_DEEPSLATE, a.openInventory().getItem(4).getType());
        click(4);
        assertEquals(Material.OBSIDIAN, a.openInventory().getItem(4).getType());
        a.click(4, true, false);
        a.click(4, true, false);
        assertEquals("§7Current block: §fCOBBLESTONE", lore(4));
        assertEquals("COBBLESTONE", file("config.yml").getString("abilities.ALCHEMY.block"));
        click(2);
        assertEquals("§7Current value: §f4", lore(2));
        // Slot 7 resets Alchemy: slot 2 returns to 3, the block returns to REINFORCED_DEEPSLATE,
        // and the block key is deleted from config.yml rather than written with the default.
        click(7);
        assertEquals("§aReset Alchemy to default values.", last(a));
        assertEquals("§7Current value: §f3", lore(2));
        assertEquals("§7Current block: §fREINFORCED_DEEPSLATE", lore(4));
        assertNull(file("config.yml").getString("abilities.ALCHEMY.block"));
    }

    @Test
    void serverSettingsRerollRecipeAndAbilityToggles() {
        // Lucky and Rapid are held by two different players so that a unique-mode conflict can be
        // produced at the end.
        PlayerImpl bob = player("Bob", "Lucky", 0, 0, 0);
        player("Carl", "Rapid", 0, 0, 0);
        click(5);
        assertEquals("Server Settings", title());
        // Slot 0 turns kill-swap offers off and slot 1 turns unique ability mode on, and both are
        // saved under settings straight away.
        click(0, 1);
        assertEquals("§7Kill Swap Offers: OFF", name(0));
        assertEquals("§aUnique Ability Mode: ON", name(1));
        YamlConfiguration c = file("config.yml");
        assertFalse(c.getBoolean("settings.kill-swap-enabled", true));
        assertTrue(c.getBoolean("settings.unique-ability-mode", false));

        // Reroll crafting starts on, so this click turns it off and must unregister the recipe.
        click(3);
        assertEquals("§7Reroll Crafting: OFF", name(3));
        assertTrue(server.recipes().isEmpty());
        // Turning it back on and clicking slot 4 leaves a shapeless recipe of nine emerald blocks.
        click(3, 4);
        assertEquals("§aReroll Crafting: ON", name(3));
        assertEquals(Collections.nCopies(9, Material.EMERALD_BLOCK), recipe());
        // Three first-flag clicks on slot 4 cycle the material to NETHER_STAR, saved by name.
        for (int i = 0; i < 3; i++) a.click(4, true, false);
        assertEquals(Material.NETHER_STAR, a.openInventory().getItem(4).getType());
        assertEquals("NETHER_STAR", file("config.yml").getString("settings.reroll-material"));

        // Slot 5 is the ingredient count: it reaches 8, two plain clicks give a 9-ingredient
        // recipe, and the two-flag and first-flag clicks cut it to one nether star, so the recipe
        // is rebuilt on each change.
        a.click(5, true, false);
        assertEquals("§7Current: §f8", lore(5));
        click(5, 5);
        assertEquals(9, recipe().size());
        a.click(5, true, true);
        a.click(5, true, false);
        assertEquals(List.of(Material.NETHER_STAR), recipe());
        a.click(5, false, true);
        assertEquals("§7Current: §f9", lore(5));

        // Enabled abilities show a green name; disabling one greys the name, adds a Disabled lore
        // line, and makes /give refuse it with the same message it uses for a taken ability.
        click(7);
        assertEquals("Ability Toggles", title());
        assertEquals("§aLively", name(2));
        click(2);
        assertEquals("§7Lively", name(2));
        assertEquals("§cDisabled", lore(2));
        console("/give Bob Lively");
        assertEquals("§cLively is disabled or already taken by another player in unique ability mode.", lastConsole());

        // The player list order is not fixed, so Bob's slot is chosen by name before opening his
        // give screen and clicking Rapid, which Carl already holds.
        click(53, 8, 1);
        click(name(0).contains("Bob") ? 0 : 1, 2, 1);
        assertEquals("§cUnique ability mode is on and Rapid is already taken by another player.", last(a));
        run(bob, "/ability");
        assertEquals("§aAbility: Lucky §7(ready)", last(bob));
    }

    @Test
    void resetAllCooldownsAndClicksThatDoNothing() {
        PlayerImpl bob = player("Bob", "Lively", 0, 0, 0);
        PlayerImpl carl = player("Carl", "Durable", 0, 0, 0);
        // Both players trigger their abilities so that each has a cooldown the reset can clear.
        bob.swapHands();
        carl.swapHands();
        // The reset-all button item is copied into the admin's own inventory and into a plain
        // chest; clicking those copies must send nothing and leave Bob's cooldown running.
        ItemStack resetAll = a.openInventory().getItem(7);
        a.getInventory().setItem(0, resetAll);
        click(9, 0);
        InventoryImpl chest = server.createInventory(null, 9, "Chest");
        chest.setItem(0, resetAll);
        a.openInventory(chest);
        click(0);
        assertEquals(List.of(), a.messages());
        run(bob, "/ability");
        assertTrue(last(bob).contains("cooldown"));

        run(a, "/aadmin");
        // Slot 7 on the real admin screen resets everyone's cooldowns and keeps that screen open.
        click(7);
        assertEquals("§aReset ability cooldowns for everyone.", last(a));
        assertEquals("Abilities Admin", title());
        run(bob, "/ability");
        run(carl, "/ability");
        assertEquals("§aAbility: Lively §7(ready)", last(bob));
        assertEquals("§aAbility: Durable §7(ready)", last(carl));
    }
}
