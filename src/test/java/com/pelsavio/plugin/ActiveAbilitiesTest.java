/*
 * Exercises active abilities end to end on the ServerHarness: players are created at set
 * positions, abilities are given through console commands, activation happens through swapHands(),
 * and results are read from chat (last), /ability status text, potion effects, attributes, blocks,
 * entities and velocities. tick() advances time so expiry and delayed effects can be checked. The
 * helpers at the bottom turn potion effects, attributes and blocks into values that assertions can
 * compare.
 */
package com.pelsavio.plugin;

import static org.bukkit.Material.*;
import static org.bukkit.attribute.Attribute.*;
import static org.bukkit.potion.PotionEffectType.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.Kinds;
import standin.MobImpl;
import standin.PlayerImpl;

class ActiveAbilitiesTest extends ServerHarness {

    @ParameterizedTest(name = "{0}")
    @ValueSource(strings = {"Lucky", "Rapid", "Lively", "Tactical", "Durable", "Supersonic", "Heroic", "Cowardly",
        "Nullified", "Paralyzed", "Replicated", "Haunted", "Zapped", "Piercing", "Macer", "Poisoning", "Gambler",
        "Injection", "Alchemy", "Miner", "Summoner", "Webbing", "Clover", "Gum", "Cerebrus", "Demolition",
        "Protection", "Swapper", "Bullseye", "Parachute", "Medic", "Wizard", "Paladin", "Ghost Step", "Domain", "Tiny"})
    void activationLeavesItsEffectAndStartsTheCooldown(String ability) {
        // Yaw -90 faces +x and yaw 90 faces -x, so A and B stand three blocks apart, facing each
        // other.
        PlayerImpl c = player("A", ability, 0, 0, -90);
        PlayerImpl t = player("B", null, 3, 0, 90);
        // Setup for each ability: a hotbar filled with stacks of 1 to 9 so a scramble can be seen,
        // a shorter Rapid cooldown, an ability on B for Replicated to copy, a sword for Cerebrus
        // and Ghost Step, and a stone block for Miner and Demolition to break.
        switch (ability) {
            case "Lucky" -> IntStream.range(0, 9).forEach(i -> t.getInventory().setItem(i, new ItemStack(STONE, i + 1)));
            case "Rapid" -> console("/abalance set Rapid cooldown 9");
            case "Replicated" -> console("/give B Durable");
            case "Cerebrus", "Ghost Step" -> c.getInventory().setItem(0, item(IRON_SWORD));
            case "Miner", "Demolition" -> server.world().getBlockAt(1, 65, 0).setType(STONE);
            default -> { }
        }
        // Hitting B first makes B A's last target through the combat listener, which targeted
        // abilities need.
        c.attack(t);
        c.swapHands();
        // The activation message is saved before /ability replaces it as the last chat line.
        String said = last(c);
        run(c, "/ability");
        // Whatever the ability, a successful activation must leave its cooldown running.
        assertTrue(last(c).startsWith("§aAbility: " + ability + " §7(cooldown: "), last(c));
        switch (ability) {
            case "Lucky" -> {
                assertEquals("§aScrambled B's hotbar!", said);
                int[] n = IntStream.range(0, 9).map(i -> t.getInventory().getItem(i).getAmount()).toArray();
                // The order must change, yet the sorted amounts are still 1 to 9, so the scramble
                // only moves stacks and never loses or adds items.
                assertFalse(Arrays.equals(IntStream.rangeClosed(1, 9).toArray(), n));
                Arrays.sort(n);
                assertArrayEquals(IntStream.rangeClosed(1, 9).toArray(), n);
            }
            case "Rapid" -> {
                assertEquals("(1.60, 0.20, 0.00)", "" + c.getVelocity());
                assertEquals(2.1f, c.getExhaustion());
            }
            case "Lively" -> {
                assertEquals(30, attr(c, MAX_HEALTH));
                assertEquals(30, c.getHealth());
                fx(c, REGENERATION, 0, 200);
                tick(200);
                assertEquals(20, attr(c, MAX_HEALTH));
            }
            case "Tactical" -> {
                fx(c, SPEED, 3, 300);
                fx(t, SLOWNESS, 0, 300);
            }
            case "Durable" -> fx(c, RESISTANCE, 2, 200);
            case "Supersonic" -> {
                tick(4);
                // After 4 ticks B has gone from 20 to 13 health, a 7-point hit.
                assertEquals(13, t.getHealth());
                assertEquals("(1.50, 0.30, 0.00)", "" + t.getVelocity());
            }
            case "Heroic" -> {
                Kinds.Golem g = one(Kinds.Golem.class);
                assertEquals(75, attr(g, MAX_HEALTH));
                assertEquals(75, g.getHealth());
                assertEquals(1.25, attr(g, SCALE));
                assertEquals(7, attr(g, ATTACK_DAMAGE));
                assertEquals(t, g.getTarget());
                assertTrue(g.isPlayerCreated());
            }
            case "Cowardly" -> {
                assertEquals(17, t.getHealth());
                assertEquals("(3.00, 0.40, 0.00)", "" + t.getVelocity());
            }
            case "Nullified" -> assertEquals("§5Your ability has been nullified for 20 seconds!", last(t));
            case "Paralyzed" -> {
                assertEquals("§cYou are paralyzed!", last(t));
                t.moveTo(new Location(server.world(), 5, 64, 0));
                assertEquals(3, t.getLocation().getX());
            }
            case "Replicated" -> {
                assertEquals("§dCopied Durable from B", said);
                fx(c, RESISTANCE, 2, 200);
                console("/give B Unpredictable");
                run(c, "/resetcd");
                c.swapHands();
                t.setHealth(20);
                c.attack(t);
                // The copied Unpredictable hit takes 1.75 health. After 1200 ticks, another hit
                // with no new activation takes exactly 1.
                assertEquals(18.25, t.getHealth(), 1e-9);
                tick(1200);
                run(c, "/resetcd");
                c.attack(t);
                assertEquals(17.25, t.getHealth(), 1e-9);
                console("/give B Heroic");
                run(c, "/resetcd");
                c.swapHands();
                assertEquals(t, one(Kinds.Golem.class).getTarget());
            }
            case "Haunted" -> {
                fx(t, BLINDNESS, 0, 200);
                fx(c, INVISIBILITY, 0, 120);
            }
            case "Zapped" -> {
                tick(40);
                // Within 40 ticks there are three strikes; B loses 7 health and A keeps all 20.
                assertEquals(3, server.world().lightningStrikes());
                assertEquals(13, t.getHealth());
                assertEquals(20, c.getHealth());
            }
            case "Piercing" -> assertEquals("§cYour armor has been weakened for 5 seconds!", last(t));
            case "Macer" -> assertEquals("§6Your next 2 hits act as mace smashes!", said);
            case "Poisoning" -> {
                assertEquals("§2Your next hit will poison your target!", said);
                c.attack(t);
                fx(t, POISON, 9, 200);
            }
            case "Gambler" -> assertTrue(said.matches("§6You rolled §e\\d+§6/1250!"), said);
            case "Injection" -> {
                assertEquals("§cInjection active for 10s — you deal more damage but take more too!", said);
                c.attack(t);
                // One hit under Injection takes 2.6 health, from 20 to 17.4.
                assertEquals(17.4, t.getHealth(), 1e-9);
            }
            case "Alchemy" -> {
                assertEquals("§dAlchemical barrier raised for 7 seconds!", said);
                assertEquals(REINFORCED_DEEPSLATE, block(4, 64, 0));
                // The barrier appears at x=4 between the two players, and B ends up at x=7.
                assertEquals(7, t.getLocation().getX());
                tick(140);
                assertEquals(AIR, block(4, 64, 0));
            }
            case "Miner" -> {
                assertEquals("§eMining mode active for 15 seconds!", said);
                tick(1);
                assertEquals(AIR, block(1, 65, 0));
            }
            case "Summoner" -> {
                assertTrue(said.matches("§dYou summoned a level \\d+ minions?!"), said);
                one(MobImpl.class);
            }
            case "Webbing" -> {
                assertEquals("§7You've been caught in a web!", last(t));
                assertEquals(COBWEB, block(3, 64, 0));
                tick(160);
                assertEquals(AIR, block(3, 64, 0));
            }
            case "Clover" -> assertTrue(said.matches("§aClover granted you .+ for 15s!"), said);
            case "Gum" -> {
                assertEquals("§ePulled in and slowed!", last(t));
                assertEquals("(-1.50, 0.30, 0.00)", "" + t.getVelocity());
                fx(t, SLOWNESS, 0, 100);
            }
            case "Cerebrus" -> {
                assertEquals(AIR, c.getInventory().getItemInMainHand().getType());
                Kinds.TridentImpl s = one(Kinds.TridentImpl.class);
                assertEquals(c, s.getShooter());
                assertEquals(2.5, s.getVelocity().getX(), 1e-9);
            }
            case "Demolition" -> {
                Kinds.Cart k = one(Kinds.Cart.class);
                assertEquals(0.8, k.getVelocity().getX(), 1e-9);
                tick(4);
                assertFalse(k.isValid());
                assertEquals(AIR, block(1, 65, 0));
                assertEquals(20, c.getHealth());
            }
            case "Protection" ->
                assertEquals("§bProtection active for 10s - incoming hits get weaker the more you take!", said);
            case "Swapper" -> {
                assertEquals("§aSwapped positions with B!", said);
                assertEquals("§eA swapped positions with you!", last(t));
                assertEquals(3, c.getLocation().getX());
                assertEquals(0, t.getLocation().getX());
            }
            case "Bullseye" -> {
                Kinds.ArrowImpl a = one(Kinds.ArrowImpl.class);
                assertEquals(c, a.getShooter());
                a.land(t, null);
                fx(t, POISON, 1, 100);
            }
            case "Parachute" -> {
                assertEquals("§bGliding for 10s!", said);
                assertTrue(c.isGliding());
            }
            case "Medic" -> {
                assertEquals(OBSIDIAN, block(5, 63, 0));
                tick(1);
                fx(c, REGENERATION, 3, 39);
                // One tick after the cast, A has the regeneration effect and one experience orb
                // worth 35 exists.
                assertEquals(35, one(Kinds.Orb.class).experience());
                tick(140);
                assertEquals(AIR, block(5, 63, 0));
            }
            case "Wizard" -> {
                Kinds.DragonBall f = one(Kinds.DragonBall.class);
                assertEquals(c, f.getShooter());
                assertEquals(1.2, f.getVelocity().getX(), 1e-9);
            }
            case "Paladin" -> {
                assertEquals("§bShield wave pushed nearby players back!", said);
                assertEquals("(1.50, 0.20, 0.00)", "" + t.getVelocity());
                run(c, "/resetcd");
                c.setCooldown(SHIELD, 100);
                c.swapHands();
                assertEquals("§bShield re-enabled!", last(c));
                assertFalse(c.hasCooldown(SHIELD));
            }
            case "Ghost Step" -> {
                fx(c, INVISIBILITY, 0, 22);
                fx(c, SPEED, 2, 22);
                assertEquals(AIR, t.seenEquipment(c).get(EquipmentSlot.HAND).getType());
                tick(20);
                assertFalse(c.hasPotionEffect(INVISIBILITY));
                assertEquals(IRON_SWORD, t.seenEquipment(c).get(EquipmentSlot.HAND).getType());
            }
            case "Domain" -> {
                Location at = c.getLocation();
                // B ends exactly two blocks from A along x.
                assertEquals(2, t.getLocation().getX() - at.getX());
                assertEquals(CRYING_OBSIDIAN, at.add(0, -1, 0).getBlock().getType());
                assertEquals(0.8, attr(t, SCALE), 1e-9);
                assertEquals(0.105, attr(c, MOVEMENT_SPEED), 1e-9);
                tick(200);
                assertEquals(1, attr(c, SCALE));
                assertEquals(AIR, at.getBlock().getType());
            }
            case "Tiny" -> {
                assertEquals(0.5, attr(c, SCALE));
                fx(c, HASTE, 0, 200);
                console("/give B Domain");
                t.attack(c);
                tick(1);
                t.swapHands();
                // A was already at scale 0.5 from Tiny, and B's Domain shrinks it by the same 0.8
                // factor seen on B in the Domain case: 0.5 × 0.8 = 0.4.
                assertEquals(0.4, attr(c, SCALE), 1e-9);
                tick(200);
                assertEquals(1, attr(c, SCALE));
            }
            default -> fail(ability);
        }
    }

    @Test
    void failedActivationSaysWhyAndRefundsTheCooldown() {
        PlayerImpl a = player("A", null, 0, 0, -90);
        PlayerImpl b = player("B", null, 3, 0, 90);
        // In passive mode Injection has nothing to activate, so its swap only prints the
        // always-active notice.
        console("/abalance set Injection passive-mode 1");
        // B has no ability and was never hit, and A holds no sword, so each of these abilities
        // fails. The following /ability check shows that each failure leaves the cooldown ready.
        for (String ability : List.of("Lucky", "Paralyzed", "Piercing", "Webbing", "Gum", "Swapper", "Bullseye",
                "Domain", "Cerebrus", "Replicated", "Injection")) {
            console("/give A " + ability);
            a.swapHands();
            assertEquals(switch (ability) {
                case "Cerebrus" -> "§cYou need to be holding a sword to use Glider.";
                case "Replicated" -> "§cNo nearby ability to copy.";
                case "Injection" -> "§7Injection is in passive mode — it's always active.";
                default -> "§cNo valid target.";
            }, last(a));
            run(a, "/ability");
            assertEquals("§aAbility: " + ability + " §7(ready)", last(a));
        }
        console("/give A Lucky");
        a.attack(b);
        run(a, "/trust B");
        // Even though B is A's last target after the hit, trusting B removes B as a valid target.
        a.swapHands();
        assertEquals("§cNo valid target.", last(a));
    }

    @Test
    void secondUseWaitsForTheCooldownAndHeroicIsRefusedAlike() {
        // A cooldown of 100.5 seconds shows as 100s when no ticks have passed.
        console("/abalance set Durable cooldown 100.5");
        PlayerImpl a = player("A", "Durable", 0, 0, 0);
        a.swapHands();
        a.removePotionEffect(RESISTANCE);
        // The second swap is refused and, with Resistance removed in between, applies nothing; the
        // check two lines down proves no effect came back.
        a.swapHands();
        assertEquals("§cAbility on cooldown for 100s", last(a));
        assertFalse(a.hasPotionEffect(RESISTANCE));
        console("/give A Heroic");
        // The first swap summons the golem and the second is refused. Only the leading digit is
        // checked because the exact remaining time is not fixed here.
        a.swapHands();
        a.swapHands();
        assertTrue(last(a).startsWith("§cAbility on cooldown for 1"), last(a));
        run(a, "/resetcd");
        // N's Nullified swap reaches A three blocks away, so even after the reset A's Heroic is
        // refused and there is still one golem.
        player("N", "Nullified", 3, 0, 0).swapHands();
        a.swapHands();
        assertEquals("§cYour ability is nullified!", last(a));
        assertEquals(1, server.world().entities().stream().filter(Kinds.Golem.class::isInstance).count());
    }

    @Test
    void nullifyRefusesNearbyPlayersAndExtendsOnlyARunningCooldown() {
        console("/abalance set Durable cooldown 100.5");
        PlayerImpl a = player("A", "Nullified", 0, 0, 0);
        PlayerImpl b = player("B", "Durable", 3, 0, 0);
        PlayerImpl c = player("C", "Durable", 0, 3, 0);
        // B starts a Durable cooldown before being nullified; C has not used its ability.
        b.swapHands();
        a.swapHands();
        b.swapHands();
        c.swapHands();
        assertEquals("§cYour ability is nullified!", last(b));
        assertEquals("§cYour ability is nullified!", last(c));
        run(b, "/ability");
        // B's running 100.5-second cooldown now reads 120s, while C, with nothing running, stays
        // ready.
        assertEquals("§aAbility: Durable §7(cooldown: 120s)", last(b));
        run(c, "/ability");
        assertEquals("§aAbility: Durable §7(ready)", last(c));
    }

    @Test
    void gamblerPityStacksOnALowRollAndFloorsTheNextRoll() {
        // With max roll 100 and pity minimum 100, a single pity stack forces the next roll to the
        // maximum.
        console("/abalance set Gambler max-roll 100");
        console("/abalance set Gambler pity-min-roll 100");
        PlayerImpl a = player("A", "Gambler", 0, 0, -90);
        PlayerImpl b = player("B", null, 3, 0, 90);
        int roll;
        // Rolls are random, so the loop repeats until one lands below 50; the assertion after it
        // shows such a roll adds one pity stack.
        do {
            run(a, "/resetcd");
            a.swapHands();
            roll = Integer.parseInt(last(a).replaceAll("§6You rolled §e(\\d+)§6/100!", "$1"));
        } while (roll >= 50);
        assertEquals(1, manager().getGamblerPityStacks(a));
        run(a, "/resetcd");
        a.swapHands();
        // The pity-floored roll is the full 100, and using it clears the stacks.
        assertEquals("§6You rolled §e100§6/100!", last(a));
        assertEquals(0, manager().getGamblerPityStacks(a));
        a.attack(b);
        // After the maximum roll, one hit takes exactly 2 health from B.
        assertEquals(18, b.getHealth());
    }

    @Test
    void macerHitModeIsUsedUpAfterItsHitsButDurationModeIsNot() {
        PlayerImpl a = player("A", "Macer", 0, 0, -90);
        PlayerImpl b = player("B", null, 3, 0, 90);
        a.swapHands();
        // A fall distance of 4 before the first hit makes it a charged smash that takes 3.2
        // health.
        a.setFallDistance(4);
        a.attack(b);
        assertEquals(16.8, b.getHealth(), 1e-9);
        a.attack(b);
        assertEquals("§7Your mace charge has been used up.", last(a));
        a.attack(b);
        // The second and third hits together take 2.2; the charge counts two hits, the first and
        // the second.
        assertEquals(14.6, b.getHealth(), 1e-9);
        // In duration mode the charge lasts for a time instead of a number of hits.
        console("/abalance set Macer duration-mode 1");
        run(a, "/resetcd");
        a.swapHands();
        for (int i = 0; i < 3; i++) a.attack(b);
        assertEquals("§6Your next 8 seconds of hits act as mace smashes!", last(a));
        // Three hits in duration mode take 3.6 in total, from 14.6 to 11, with no used-up message.
        assertEquals(11, b.getHealth(), 1e-9);
    }

    /**
     * Amplifier and duration are compared as one string, so a failure shows both values together
     * with the effect type.
     */
    static void fx(LivingEntity e, PotionEffectType type, int amplifier, int ticks) {
        PotionEffect p = e.getPotionEffect(type);
        assertEquals(amplifier + "/" + ticks, p.getAmplifier() + "/" + p.getDuration(), type.toString());
    }

    static double attr(LivingEntity e, Attribute a) {
        return e.getAttribute(a).getValue();
    }

    Material block(int x, int y, int z) {
        return server.world().getBlockAt(x, y, z).getType();
    }

    <T> T one(Class<T> kind) {
        // Returns the first entity of the kind; orElseThrow fails the test when none exists.
        return kind.cast(server.world().entities().stream().filter(kind::isInstance).findFirst().orElseThrow());
    }
}
