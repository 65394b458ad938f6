/*
 * Exercises the plug-in's item-driven abilities on a fresh server per test: vein mining, tree
 * felling and mob looting for Grinder, off-hand strikes for Dual Wielded, the crafted reroll star,
 * the ability boss bar, cleanup on quit, and what survives a restart. Each test places blocks or
 * items, acts through players or console commands, then reads drops, orbs, health, messages or bar
 * titles. The small helpers at the top turn world and player state into single numbers or strings
 * for the assertions.
 */
package com.pelsavio.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.junit.jupiter.api.Test;

import standin.BossBarImpl;
import standin.ItemMetaImpl;
import standin.Kinds;
import standin.LivingImpl;
import standin.PlayerImpl;

class ItemJobsTest extends ServerHarness {

    /**
     * Blocks come from the one world the server exposes, so a block set here is what the plug-in
     * sees when it breaks or scans blocks.
     */
    Block at(int x, int y, int z) {
        return server.world().getBlockAt(x, y, z);
    }

    /**
     * Sums the amounts over every drop of that material, so two stacks of 2 and 3 give 5; it
     * returns 0 when nothing of that type dropped.
     */
    int dropped(Material type) {
        return server.world().drops().stream().filter(d -> d.item().getType() == type)
                .mapToInt(d -> d.item().getAmount()).sum();
    }

    /**
     * The reduce keeps the last orb in the world's entity order, not a total, so it gives the
     * experience of the most recent orb, or 0 when there is none.
     */
    int lastOrbXp() {
        return server.world().entities().stream().filter(e -> e instanceof Kinds.Orb)
                .map(e -> ((Kinds.Orb) e).experience()).reduce((a, b) -> b).orElse(0);
    }

    /**
     * Casts the item's meta to Damageable, so it only works on items whose meta supports damage,
     * such as tools and weapons.
     */
    int wear(ItemStack item) {
        return ((Damageable) item.getItemMeta()).getDamage();
    }

    /**
     * Reads the first boss bar the server holds for the player and fails when that player has
     * none, so tests call it only after ticks that show the bar.
     */
    String bar(PlayerImpl p) {
        return server.bossBarsOf(p).get(0).title();
    }

    /**
     * The assertion makes a failed craft stop the test here; the result is read from slot 0
     * because the tests expect the crafted star to land there.
     */
    ItemStack craftStar(PlayerImpl p) {
        assertTrue(server.craft(p, Collections.nCopies(9, Material.DIAMOND_BLOCK)));
        return p.getInventory().getItem(0);
    }

    @Test
    void grinderMinesVeinWithFortuneAndMoreXpFellsTreesAndLootsMobs() {
        PlayerImpl gina = player("Gina", "Grinder", 0, 0, 0);
        ItemStack pick = item(Material.DIAMOND_PICKAXE);
        gina.getInventory().setItem(0, pick);
        // With the limit at 3, only three of the four ores placed in a row at x 3 to 6 are broken,
        // and the one at x 6 stays.
        console("/abalance set Grinder vein-limit 3");
        // A very high fortune level makes every ore drop more than one item, which the drop
        // assertion below checks.
        console("/abalance set Grinder fortune-level 1000000");
        for (int x = 3; x <= 6; x++) at(x, 64, 3).setType(Material.DIAMOND_ORE);
        // A different ore touching the vein shows that only blocks of the broken type are
        // collected.
        at(3, 65, 3).setType(Material.COAL_ORE);

        gina.breakBlock(at(3, 64, 3));
        // Ten experience here against five for the same ore broken without a tool in the next
        // test.
        assertEquals(10, lastOrbXp());
        for (int x = 3; x <= 5; x++) assertEquals(Material.AIR, at(x, 64, 3).getType());
        assertEquals(Material.DIAMOND_ORE, at(6, 64, 3).getType());
        assertEquals(Material.COAL_ORE, at(3, 65, 3).getType());
        assertEquals(3, server.world().drops().size());
        assertTrue(server.world().drops().stream().allMatch(d -> d.item().getAmount() > 1));
        // The tool never gains the enchantment, so the extra drops come from the plug-in and not
        // from enchanting the pickaxe.
        assertEquals(0, pick.getEnchantmentLevel(Enchantment.FORTUNE));

        gina.getInventory().setItem(0, item(Material.IRON_AXE));
        for (int y = 64; y <= 66; y++) at(10, y, 10).setType(Material.OAK_LOG);
        // This birch log touches the oak trunk only at a corner, yet it drops and turns to air, so
        // felling reaches diagonal neighbours and logs of other wood types.
        at(11, 66, 10).setType(Material.BIRCH_LOG);
        gina.breakBlock(at(10, 64, 10));
        assertEquals(3, dropped(Material.OAK_LOG));
        assertEquals(1, dropped(Material.BIRCH_LOG));
        assertEquals(Material.AIR, at(11, 66, 10).getType());

        console("/abalance set Grinder looting-level 40");
        gina.getInventory().setItem(0, item(Material.IRON_SWORD));
        LivingImpl chicken = (LivingImpl) server.world().spawnEntity(gina.getLocation(), EntityType.CHICKEN);
        gina.attack(chicken);
        // Looting at 40 makes a chicken drop more than one feather; its orb carries 2 experience.
        assertEquals(2, lastOrbXp());
        assertTrue(dropped(Material.FEATHER) > 1);
    }

    @Test
    void grinderWithoutToolBreaksLikeAnyone() {
        PlayerImpl gina = player("Gina", "Grinder", 0, 0, 0);
        at(20, 64, 20).setType(Material.DIAMOND_ORE);
        at(21, 64, 20).setType(Material.DIAMOND_ORE);
        gina.breakBlock(at(20, 64, 20));
        assertEquals(5, lastOrbXp());
        assertEquals(1, dropped(Material.DIAMOND));
        assertEquals(Material.DIAMOND_ORE, at(21, 64, 20).getType());
    }

    @Test
    void dualWieldOffhandClickHitsLookedAtPlayerAndWearsWeapon() {
        PlayerImpl dee = player("Dee", "Dual Wielded", 0, 0, 0);
        // Standing 2 blocks along +z with yaw 180, this player faces the attacker, who looks along
        // +z, so the attacker's gaze hits them.
        PlayerImpl vic = player("Vic", null, 0, 2, 180);
        dee.getInventory().setItem(40, item(Material.IRON_SWORD));
        dee.rightClick();
        // One strike takes 6 health, 20 to 14, and puts 1 point of wear on the off-hand sword.
        assertEquals(14, vic.getHealth());
        assertEquals(1, wear(dee.getInventory().getItemInOffHand()));
    }

    @Test
    void dualWieldNeedsReleaseAndWeaponCooldownAndAxeDisablesRaisedShield() throws Exception {
        PlayerImpl dee = player("Dee", "Dual Wielded", 0, 0, 0);
        PlayerImpl vic = player("Vic", null, 0, 2, 180);
        dee.getInventory().setItem(40, item(Material.IRON_SWORD));
        dee.rightClick();
        // A second click after 700 ms of wall-clock time but no ticks does not hit again, so a
        // tick must pass between clicks.
        Thread.sleep(700);
        dee.rightClick();
        assertEquals(14, vic.getHealth());
        tick(3);
        dee.rightClick();
        // After three ticks a new click lands and takes a further 6, from 14 to 8.
        assertEquals(8, vic.getHealth());
        tick(3);
        dee.rightClick();
        // Three more ticks are not enough for the weapon cooldown, so this click deals nothing.
        assertEquals(8, vic.getHealth());

        PlayerImpl axel = player("Axel", "Dual Wielded", 10, 0, 0);
        PlayerImpl bea = player("Bea", null, 10, 2, 180);
        ItemStack axe = item(Material.IRON_AXE);
        axel.getInventory().setItem(40, axe);
        bea.getInventory().setItem(40, item(Material.SHIELD));
        // A raised shield stops the axe: the target keeps full health, the shield gets a 100 tick
        // cooldown, and the axe takes no wear.
        bea.setBlocking(true);
        axel.rightClick();
        assertEquals(20, bea.getHealth());
        assertEquals(100, bea.getCooldown(Material.SHIELD));
        assertEquals(0, wear(axe));

        PlayerImpl ace = player("Ace", "Dual Wielded", 20, 0, 0);
        PlayerImpl cy = player("Cy", null, 20, 2, 180);
        ace.getInventory().setItem(40, item(Material.IRON_AXE));
        // This shield sits in the off hand but is not raised, so the axe hurts and the shield gets
        // no cooldown.
        cy.getInventory().setItem(40, item(Material.SHIELD));
        ace.rightClick();
        assertTrue(cy.getHealth() < 20);
        assertEquals(0, cy.getCooldown(Material.SHIELD));
    }

    @Test
    void rerollItemIsCraftedAndRerollsToAnotherAbility() {
        PlayerImpl rita = player("Rita", "Berserk", 0, 0, 0);
        ItemStack star = craftStar(rita);
        assertEquals(Material.NETHER_STAR, star.getType());
        assertEquals("§dAbility Reroll", ((ItemMetaImpl) star.getItemMeta()).getDisplayName());
        rita.rightClick();
        String told = last(rita);
        assertTrue(told.startsWith("§dYour ability rerolled: Berserk §7-> §d"), told);
        // The new ability name follows the last colour code, two characters long, so a message
        // ending in §dTactical yields Tactical.
        String next = told.substring(told.lastIndexOf('§') + 2);
        assertNotEquals("Berserk", next);
        run(rita, "/ability");
        assertEquals("§aAbility: " + next + " §7(ready)", last(rita));
        // One use spends the star, leaving slot 0 empty.
        assertNull(rita.getInventory().getItem(0));
    }

    @Test
    void rerollRefusesWithoutAbilityOrCandidateAndSkipsTakenInUniqueMode() {
        PlayerImpl nia = player("Nia", null, 0, 0, 0);
        ItemStack star = craftStar(nia);
        nia.rightClick();
        // With no ability the refusal leaves the star amount at 1, so a failed reroll does not use
        // up the item.
        assertEquals("§cYou don't have an ability to reroll.", last(nia));
        assertEquals(1, star.getAmount());

        PlayerImpl rita = player("Rita", "Berserk", 5, 0, 0);
        star = craftStar(rita);
        run(rita, "/aadmin");
        rita.click(5, false, false);
        rita.click(7, false, false);
        // Clicks every ability slot in the admin menu except Berserk, by ordinal, after which no
        // other ability can be rolled into and the star is again kept.
        for (AbilityType t : AbilityType.values()) if (t != AbilityType.BERSERK) rita.click(t.ordinal(), false, false);
        rita.rightClick();
        assertEquals("§cNo other ability is available to reroll into right now.", last(rita));
        assertEquals(1, star.getAmount());

        // Re-selects Lively and Tactical; Lively is then given to the other player, so the ten
        // rolls below must land only on Tactical or Berserk.
        rita.click(AbilityType.LIVELY.ordinal(), false, false);
        rita.click(AbilityType.TACTICAL.ordinal(), false, false);
        console("/give Nia Lively");
        run(rita, "/aadmin");
        rita.click(5, false, false);
        rita.click(1, false, false);
        star.setAmount(10);
        for (int i = 0; i < 10; i++) {
            rita.rightClick();
            // Each roll changes the ability, so from Berserk the only choice is Tactical and from
            // Tactical only Berserk; the pattern therefore allows any source name.
            assertTrue(last(rita).matches("§dYour ability rerolled: \\w+ §7-> §d(Tactical|Berserk)"), last(rita));
        }
    }

    @Test
    void bossBarShowsReadyThenActiveWindow() {
        PlayerImpl lily = player("Lily", "Lively", 0, 0, 0);
        // Ten ticks let the bar task run before its title is read.
        tick(10);
        assertEquals("§aLively §f- READY", bar(lily));
        lily.swapHands();
        tick(10);
        // After the hand swap starts the ability, the title switches to the active window with its
        // seconds.
        assertEquals("§bLively §7- Active 10s", bar(lily));
    }

    @Test
    void bossBarShowsPassiveCooldownGamblerPityAndGoesWhenTurnedOff() {
        PlayerImpl bert = player("Bert", "Berserk", 0, 0, 0);
        PlayerImpl gus = player("Gus", "Gambler", 5, 0, 0);
        console("/abalance set Gambler duration 0");
        // Duration 0 makes each use end at once and go straight to the 45.5 second cooldown, shown
        // as 45s after ten ticks.
        console("/abalance set Gambler cooldown 45.5");
        tick(10);
        assertEquals("§aBerserk §7- Passive", bar(bert));
        assertEquals("§aGambler §f- READY §7(No Pity)", bar(gus));
        // The loop resets the cooldown and uses the ability until the title shows pity; the limit
        // of 60 keeps the test finite if pity never appears, in which case the next assertion
        // fails.
        for (int i = 0; i < 60 && !bar(gus).contains("(Pity)"); i++) {
            run(gus, "/resetcd");
            gus.swapHands();
            tick(10);
        }
        assertEquals("§cGambler §7- 45s §7(Pity)", bar(gus));

        run(bert, "/ability settings");
        // Slot 4 in the settings menu turns the bar off, after which the player has no boss bar at
        // all.
        bert.click(4, false, false);
        tick(10);
        assertEquals(0, server.bossBarsOf(bert).size());
    }

    @Test
    void quitRemovesBossBarAndEndsTimedAttributeChanges() {
        PlayerImpl quinn = player("Quinn", "Lively", 0, 0, 0);
        tick(10);
        BossBarImpl bar = server.bossBarsOf(quinn).get(0);
        quinn.swapHands();
        // Quitting right after the ability starts must drop the player from the bar and put max
        // health back at 20.
        server.quit(quinn);
        assertTrue(bar.players().isEmpty());
        assertEquals(20, quinn.getAttribute(Attribute.MAX_HEALTH).getBaseValue());
    }

    @Test
    void abilitiesBossBarChoiceAndConfigComeBackAfterRestart() throws Exception {
        PlayerImpl pam = player("Pam", "Berserk", 0, 0, 0);
        player("Ace", "Assassin", 5, 0, 0);
        run(pam, "/ability settings");
        pam.click(4, false, false);
        // Changes one Grinder value so the listing after restart shows it kept while the others
        // stay at their defaults.
        console("/abalance set Grinder vein-limit 5");
        run(pam, "/aadmin");
        pam.click(5, false, false);
        // Slot 0 of this admin page turns kill swap offers off, which the menu shows again after
        // the restart.
        pam.click(0, false, false);

        restart();
        pam = player("Pam");
        run(pam, "/ability");
        assertEquals("§aAbility: Berserk §7(ready)", last(pam));
        tick(10);
        assertEquals(0, server.bossBarsOf(pam).size());
        // The server keeps a player's attributes across restarts; the stand-in does not, so set what it kept.
        PlayerImpl ace = player("Ace");
        ace.getAttribute(Attribute.ATTACK_SPEED).setBaseValue(8.0);
        tick(10);
        // The next ticks must not reset the Assassin's attack speed of 8.0 after the restart.
        assertEquals(8.0, ace.getAttribute(Attribute.ATTACK_SPEED).getBaseValue());
        console("/abalance list Grinder");
        assertEquals("§aGrinder: §fapple-multiplier=2.0, fortune-level=4, looting-level=4, vein-limit=5, "
                + "xp-multiplier=2.0", lastConsole());
        run(pam, "/aadmin");
        pam.click(5, false, false);
        assertEquals("§7Kill Swap Offers: OFF",
                ((ItemMetaImpl) pam.openInventory().getItem(0).getItemMeta()).getDisplayName());
    }
}
