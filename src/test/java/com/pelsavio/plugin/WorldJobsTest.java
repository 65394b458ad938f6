/*
 * Tests how abilities act on the world over server ticks: passive effects and attributes granted
 * and removed, shield, invisibility and mining effects, and thrown or shot projectiles, clouds,
 * summoned mobs and carts that hurt others while sparing the owner and trusted players. Players
 * are usually spread along x or z so that effects aimed at one do not reach another. Tests act
 * through hand swaps, attacks, clicks and landing projectiles, then advance ticks and read health,
 * effects, velocities and the world's entities.
 */
package com.pelsavio.plugin;

import static org.bukkit.potion.PotionEffectType.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.entity.DragonFireball;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Warden;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

import standin.Kinds;
import standin.LivingImpl;
import standin.MobImpl;
import standin.PlayerImpl;

class WorldJobsTest extends ServerHarness {

    <T> List<T> all(Class<T> kind) {
        // Filters a fresh snapshot of the world's entities each call, so an entity removed since
        // the last call is no longer listed.
        return server.world().entities().stream().filter(kind::isInstance).map(kind::cast).toList();
    }

    Location at(double x, double y, double z) {
        return new Location(server.world(), x, y, z);
    }

    static int amp(PlayerImpl p, PotionEffectType type) {
        return p.getPotionEffect(type).getAmplifier();
    }

    static double attackSpeed(PlayerImpl p) {
        return p.getAttribute(Attribute.ATTACK_SPEED).getBaseValue();
    }

    @Test
    void passiveEffectsComeAndGoOnTheTicks() {
        PlayerImpl berserk = player("Alex", "Berserk", 0, 0, 0);
        PlayerImpl heroic = player("Bob", "Heroic", 10, 0, 0);
        PlayerImpl assassin = player("Carl", "Assassin", 20, 0, 0);
        PlayerImpl grinder = player("Dana", "Grinder", 30, 0, 0);
        PlayerImpl liquid = player("Eve", "Liquid", 40, 0, 0);
        PlayerImpl parachute = player("Finn", "Parachute", 50, 0, 0);
        PlayerImpl strong = player("Gus", "Berserk", 60, 0, 0);
        grinder.getInventory().setItemInMainHand(item(Material.DIAMOND_PICKAXE));
        berserk.setHealth(10);
        strong.setHealth(10);
        strong.addPotionEffect(new PotionEffect(STRENGTH, 1000, 0));
        // Low health gives Berserk Strength at amplifier 0, while a player who already had
        // Strength 0 ends at amplifier 1.
        tick(40);
        assertEquals(0, amp(berserk, STRENGTH));
        assertEquals(1, amp(strong, STRENGTH));
        assertTrue(heroic.hasPotionEffect(HERO_OF_THE_VILLAGE));
        assertEquals(8.0, attackSpeed(assassin));
        assertEquals(9, amp(grinder, HASTE));
        assertEquals(1, amp(liquid, DOLPHINS_GRACE));

        berserk.setHealth(20);
        grinder.getInventory().setItemInMainHand(item(Material.IRON_SWORD));
        console("/give Carl Berserk");
        console("/give Gus Heroic");
        // Gliding is turned off right after the ability starts; the later check shows the plug-in
        // turns it back on within the twenty ticks.
        parachute.swapHands();
        assertEquals("§bGliding for 10s!", last(parachute));
        parachute.setGliding(false);
        tick(20);
        assertFalse(berserk.hasPotionEffect(STRENGTH));
        // Swapping Gus to Heroic takes away the extra level but leaves his own Strength 0, and
        // Carl's switch away from Assassin returns attack speed from 8.0 to 4.0.
        assertEquals(0, amp(strong, STRENGTH));
        assertEquals(4.0, attackSpeed(assassin));
        assertFalse(grinder.hasPotionEffect(HASTE));
        assertTrue(parachute.isGliding());
        server.world().getBlockAt(40, 64, 0).setType(Material.LAVA);
        liquid.setVelocity(new Vector(0.1, 0.3, 0));
        tick(2);
        // Standing in lava for two ticks raises x speed from 0.1 to 0.18 while y stays 0.3.
        assertEquals(0.18, liquid.getVelocity().getX(), 1e-9);
        assertEquals(0.3, liquid.getVelocity().getY(), 1e-9);
    }

    @Test
    void fortifiedGetsResistanceOncePerCooldownWhenItsShieldIsDisabled() {
        PlayerImpl alex = player("Alex", "Fortified", 0, 0, 0);
        PlayerImpl bob = player("Bob", null, 0, 2, 180);
        alex.getInventory().setItemInOffHand(item(Material.SHIELD));
        alex.setBlocking(true);
        bob.getInventory().setItemInMainHand(item(Material.IRON_AXE));
        bob.attack(alex);
        tick(20);
        // The first axe hit on the raised shield gives Resistance at amplifier 0 within twenty
        // ticks.
        assertEquals(0, amp(alex, RESISTANCE));
        alex.removePotionEffect(RESISTANCE);
        tick(100);
        bob.attack(alex);
        assertTrue(alex.hasCooldown(Material.SHIELD));
        tick(20);
        // A hundred ticks later the shield is disabled again but no Resistance follows, as the
        // grant is once per cooldown.
        assertFalse(alex.hasPotionEffect(RESISTANCE));
    }

    @Test
    void hauntedInvisibilityEndsOnTimeAndHidesEquipmentMeanwhile() throws Exception {
        PlayerImpl alex = player("Alex", "Haunted", 0, 0, 0);
        PlayerImpl bob = player("Bob", null, 30, 0, 0);
        alex.getInventory().setItemInMainHand(item(Material.IRON_SWORD));
        // A one second invisibility; only ten ticks pass after it starts, so the sleep is what
        // lets it run out.
        console("/abalance set Haunted invis-duration 1");
        tick(10);
        alex.swapHands();
        tick(1);
        // While invisible, the other player sees an empty main hand instead of the sword.
        assertEquals(Material.AIR, bob.seenEquipment(alex).get(EquipmentSlot.HAND).getType());
        Thread.sleep(1100);
        tick(9);
        assertFalse(alex.hasPotionEffect(INVISIBILITY));
        assertEquals(Material.IRON_SWORD, bob.seenEquipment(alex).get(EquipmentSlot.HAND).getType());
    }

    @Test
    void minerGetsHasteOrMinesTheBlockBeforeItsEyes() {
        PlayerImpl alex = player("Alex", "Miner", 0.5, 0.5, 0);
        // With full auto off, the player has no Haste until the ability starts, then Haste at
        // amplifier 2.
        console("/abalance set Miner full-auto-enabled 0");
        tick(1);
        assertFalse(alex.hasPotionEffect(HASTE));
        alex.swapHands();
        assertEquals("§eMining mode active for 15 seconds!", last(alex));
        tick(1);
        assertEquals(2, amp(alex, HASTE));
        console("/abalance set Miner full-auto-enabled 1");
        // The block at y 65 straight ahead of a player at y 64 facing +z sits at eye level, and
        // one tick with full auto on mines it.
        Block stone = server.world().getBlockAt(0, 65, 1);
        stone.setType(Material.STONE);
        tick(1);
        assertEquals(Material.AIR, stone.getType());
    }

    @Test
    void thrownSwordHurtsTheHitPlayerUnlessTrustedAndAlwaysReturns() {
        PlayerImpl alex = player("Alex", "Cerebrus", 0, 0, 0);
        PlayerImpl bob = player("Bob", null, 0, 5, 0);
        PlayerImpl carl = player("Carl", null, 1, 5, 0);
        run(alex, "/trust Carl");
        alex.getInventory().setItemInMainHand(item(Material.IRON_SWORD));
        alex.swapHands();
        // The thrown sword leaves the player's slot 0 empty until its trident lands.
        assertNull(alex.getInventory().getItem(0));
        all(Kinds.TridentImpl.class).get(0).land(bob, null);
        // The untrusted player drops from 20 to 5 health, and the sword returns to the main hand
        // while the trident is removed.
        assertEquals(5.0, bob.getHealth(), 1e-9);
        assertEquals(Material.IRON_SWORD, alex.getInventory().getItemInMainHand().getType());
        assertEquals(List.of(), all(Kinds.TridentImpl.class));

        console("/resetcd Alex");
        alex.swapHands();
        all(Kinds.TridentImpl.class).get(0).land(carl, null);
        // After a cooldown reset the second throw lands on the trusted player, who takes no
        // damage, and the sword still returns.
        assertEquals(20.0, carl.getHealth());
        assertEquals(Material.IRON_SWORD, alex.getInventory().getItemInMainHand().getType());
    }

    @Test
    void wizardFireballBurstsAndLeavesACloudThatSparesTheOwner() {
        PlayerImpl alex = player("Alex", "Wizard", 0, 0, 0);
        PlayerImpl bob = player("Bob", null, 0, 5, 0);
        PlayerImpl carl = player("Carl", null, 1, 5, 0);
        alex.swapHands();
        Kinds.DragonBall fireball = all(Kinds.DragonBall.class).get(0);
        fireball.land(alex, null);
        // Landing on its own owner does not burst the fireball.
        assertTrue(fireball.isValid());
        fireball.teleport(bob.getLocation());
        alex.teleport(at(0, 64, 4));
        fireball.land(bob, null);
        // The burst takes each nearby player from 20 to 14.4, removes the fireball and leaves one
        // cloud.
        assertEquals(14.4, bob.getHealth(), 1e-9);
        assertEquals(14.4, carl.getHealth(), 1e-9);
        assertFalse(fireball.isValid());
        assertEquals(1, all(Kinds.Cloud.class).size());
        tick(80);
        // Over 80 ticks the cloud takes 6 times 0.924 more, so 14.4 falls to 8.856, while the
        // owner, moved beside it, stays at 20.
        assertEquals(14.4 - 6 * 0.924, bob.getHealth(), 1e-9);
        assertEquals(20.0, alex.getHealth());
        assertEquals(List.of(), all(Kinds.Cloud.class));

        Kinds.DragonBall dragons = (Kinds.DragonBall) server.world().spawn(bob.getLocation(), DragonFireball.class);
        // A dragon fireball not made by the ability must also be gone once it lands.
        dragons.land(bob, null);
        assertFalse(dragons.isValid());
    }

    @Test
    void archerFullDrawBecomesAFireballThatHurtsAndBlasts() {
        PlayerImpl alex = player("Alex", "Archer", 0, 0, 0);
        PlayerImpl bob = player("Bob", null, 0, 2, 180);
        alex.getInventory().setItemInMainHand(item(Material.BOW));
        // A half drawn shot stays an arrow; a full draw returns no arrow and a small fireball
        // appears instead.
        assertNotNull(alex.shootBow(0.5f));
        assertEquals(List.of(), all(Kinds.SmallBall.class));
        assertNull(alex.shootBow(1f));
        Kinds.SmallBall fireball = all(Kinds.SmallBall.class).get(0);
        double speed = fireball.getVelocity().length();
        tick(1);
        // The fireball keeps its speed across a tick, so nothing slows it in flight.
        assertEquals(speed, fireball.getVelocity().length(), 1e-9);
        // The shooter is moved 20 blocks away so the blast only reaches the target.
        alex.teleport(at(0, 64, -20));
        fireball.land(bob, null);
        assertTrue(bob.getHealth() < 20 - 6.6, "direct 6.6 plus the blast");
        assertFalse(fireball.isValid());
    }

    @Test
    void bullseyeArrowLandingOnAMobHurtsIt() {
        PlayerImpl alex = player("Alex", "Bullseye", 0, 0, 0);
        // Hits a player first, then the ability's arrow landing on a zombie leaves it at 14.5
        // health.
        alex.attack(player("Bob", null, 0, 1, 0));
        alex.swapHands();
        LivingImpl zombie = (LivingImpl) server.world().spawnEntity(at(0, 64, 5), EntityType.ZOMBIE);
        all(Kinds.ArrowImpl.class).get(0).land(zombie, null);
        assertEquals(14.5, zombie.getHealth(), 1e-9);
    }

    @Test
    void paralysedPlayerMayOnlyLookAroundOrRise() {
        PlayerImpl alex = player("Alex", "Paralyzed", 0, 0, 0);
        PlayerImpl bob = player("Bob", null, 0, 1, 0);
        alex.attack(bob);
        alex.swapHands();
        assertEquals("§cYou are paralyzed!", last(bob));
        bob.moveTo(at(1, 64, 1));
        bob.moveTo(at(0, 63, 1));
        // Moves to the side or downward are rejected, leaving the player where they were.
        assertEquals(at(0, 64, 1), bob.getLocation());
        Location up = new Location(server.world(), 0, 65, 1, 90, 0);
        bob.moveTo(up);
        // A move that goes up and turns the view is accepted whole.
        assertEquals(up, bob.getLocation());
    }

    @Test
    void minionsSpareOwnerAndTrustedHuntOthersAndDealOnlyThePluginsDamage() {
        PlayerImpl alex = player("Alex", "Summoner", 0, 0, 0);
        PlayerImpl bob = player("Bob", null, 1, 0, 0);
        PlayerImpl carl = player("Carl", null, 0, 10, 0);
        run(alex, "/trust Bob");
        console("/abalance set Summoner damage-multiplier 0.01");
        List<MobImpl> mobs;
        do {
            all(MobImpl.class).forEach(MobImpl::remove);
            console("/resetcd Alex");
            alex.swapHands();
            mobs = all(MobImpl.class);
        } while (mobs.get(0) instanceof Warden);
        assertTrue(last(alex).startsWith("§dYou summoned a level "));
        MobImpl minion = mobs.get(0);
        assertFalse(minion.aim(alex));
        assertFalse(minion.aim(bob));
        assertTrue(minion.aim(carl));
        // The minion may aim at the untrusted player but its own attack is refused, so only the
        // plug-in's scaled damage reaches them.
        assertFalse(minion.attack(carl));
        tick(10);
        for (MobImpl m : mobs) assertEquals(carl, m.getPathfinder().target());
        // Ten blocks away the target is chased by every mob yet not hurt.
        assertEquals(20.0, carl.getHealth());
        carl.teleport(at(0, 64, 1));
        tick(10);
        assertTrue(carl.getHealth() < 20);
        // Once the target is moved next to the mobs, ten ticks bring damage and the first minion's
        // pathfinder target is empty afterwards.
        assertNull(minion.getPathfinder().target());
        assertEquals(20.0, bob.getHealth());
        assertEquals(20.0, alex.getHealth());
    }

    @Test
    void demolitionCartBlastsAfterItsFuseSparingThrowerAndTrusted() {
        PlayerImpl alex = player("Alex", "Demolition", 0, 0, 0);
        PlayerImpl bob = player("Bob", null, 6, 0, 0);
        PlayerImpl carl = player("Carl", null, 0, 6, 0);
        run(alex, "/trust Bob");
        alex.swapHands();
        // The thrower steps away after throwing; the cart is still there after three ticks and
        // gone after the fourth.
        alex.teleport(at(0, 64, -6));
        tick(3);
        assertEquals(1, all(Kinds.Cart.class).size());
        tick(1);
        assertEquals(List.of(), all(Kinds.Cart.class));
        assertTrue(carl.getHealth() < 20);
        assertEquals(20.0, alex.getHealth());
        // The blast hurts the untrusted player while the thrower and the trusted player keep full
        // health.
        assertEquals(20.0, bob.getHealth());
    }
}
