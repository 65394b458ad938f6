/*
 * Checks how abilities change melee, arrow and fall damage, armour and tool wear, and kill-swap
 * offers, using players the harness places at given coordinates. The helpers measure damage as
 * health lost in one hit and heal the victim back to 20 afterwards. Consecutive measurements
 * therefore start from full health, while armour and ability state carry over. Activated abilities
 * are triggered by swapping hands. Expected values are written as products of a base hit, so the
 * multiplier each ability applies can be read directly from them.
 */
package com.pelsavio.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

import standin.Kinds;
import standin.MobImpl;
import standin.PlayerImpl;

class CombatTest extends ServerHarness {

    PlayerImpl armed(String name, String ability, Material hand) {
        // Puts the weapon in hotbar slot 0, which these tests use as the held item whose damage
        // they measure (6 for an iron sword).
        PlayerImpl p = player(name, ability, 0, 0, 0);
        p.getInventory().setItem(0, item(hand));
        return p;
    }

    /**
     * Returns the health lost to one attack, then restores 20 health so the next measurement
     * starts from the same point.
     */
    static double hit(PlayerImpl attacker, PlayerImpl victim) {
        double before = victim.getHealth();
        attacker.attack(victim);
        double lost = before - victim.getHealth();
        victim.setHealth(20);
        return lost;
    }

    /**
     * Lands the arrow directly on the victim through the projectile's land method, skipping
     * flight, and measures the loss the same way as hit.
     */
    static double land(Arrow arrow, PlayerImpl victim) {
        double before = victim.getHealth();
        ((Kinds.ProjectileImpl) arrow).land(victim, null);
        double lost = before - victim.getHealth();
        victim.setHealth(20);
        return lost;
    }

    /**
     * Reads the durability damage of the item in a slot; the cast needs a damageable item there.
     */
    static int wear(PlayerImpl p, int slot) {
        return ((Damageable) p.getInventory().getItem(slot).getItemMeta()).getDamage();
    }

    static void kill(PlayerImpl killer, PlayerImpl victim) {
        // Callers use a diamond axe, whose three hits are enough to take a 20-health player down.
        for (int i = 0; i < 3; i++) killer.attack(victim);
    }

    @Test
    void passiveAttackerAbilitiesScaleMeleeHits() {
        PlayerImpl plain = armed("Plain", null, Material.IRON_SWORD);
        PlayerImpl v = player("V", null, 0, 2, 0);
        // The baseline iron sword hit of 6, against a victim 2 blocks away along z.
        assertEquals(6, hit(plain, v), 1e-9);
        PlayerImpl u = armed("U", "Unpredictable", Material.IRON_SWORD);
        // Unpredictable gives 10.5 (6 × 1.75) on the first hit and plain 6 on the second; Assassin
        // gives 3.6, which is 6 × 0.6.
        assertEquals(10.5, hit(u, v), 1e-9);
        assertEquals(6, hit(u, v), 1e-9);
        assertEquals(3.6, hit(armed("A", "Assassin", Material.IRON_SWORD), v), 1e-9);

        PlayerImpl liquid = armed("L", "Liquid", Material.IRON_SWORD);
        assertEquals(6, hit(liquid, v), 1e-9);
        // Water is placed at the attackers' spot, after which Liquid deals 9, which is 6 × 1.5.
        server.world().getBlockAt(0, 64, 0).setType(Material.WATER);
        assertEquals(9, hit(liquid, v), 1e-9);

        PlayerImpl grounded = armed("G", "Grounded", Material.IRON_SWORD);
        assertEquals(6, hit(grounded, v), 1e-9);
        // Raising the victim one block makes Grounded deal 9 while a plain attacker still deals 6,
        // so the bonus applies only to Grounded.
        v.teleport(new Location(server.world(), 0, 65, 2));
        assertEquals(9, hit(grounded, v), 1e-9);
        assertEquals(6, hit(plain, v), 1e-9);
    }

    @Test
    void activatedAttackerAbilitiesChargeTheNextHits() {
        PlayerImpl v = player("V", null, 0, 2, 0);
        PlayerImpl macer = armed("M", "Macer", Material.IRON_SWORD);
        macer.swapHands();
        // Activating with a 4-block fall distance charges two hits of 9.2 and 7.2; after the
        // used-up message the hit falls back to 6.
        macer.setFallDistance(4);
        assertEquals(9.2, hit(macer, v), 1e-9);
        assertEquals(7.2, hit(macer, v), 1e-9);
        assertEquals("§7Your mace charge has been used up.", last(macer));
        assertEquals(6, hit(macer, v), 1e-9);

        PlayerImpl poisoner = armed("P", "Poisoning", Material.IRON_SWORD);
        poisoner.swapHands();
        hit(poisoner, v);
        // Amplifier 9 is the poison level Poisoning is expected to apply on the hit after
        // activation.
        assertEquals(9, v.getPotionEffect(PotionEffectType.POISON).getAmplifier());

        PlayerImpl gambler = armed("G", "Gambler", Material.IRON_SWORD);
        gambler.swapHands();
        String rolled = last(gambler);
        // The roll is cut from the reply between the yellow colour code and "§6/"; the next hit is
        // scaled by roll/625, so a roll of 625 gives 6 and 1250 gives 12, and the roll is spent
        // after that one hit.
        int roll = Integer.parseInt(rolled.substring(rolled.indexOf("§e") + 2, rolled.indexOf("§6/")));
        assertEquals(6 * roll / 625.0, hit(gambler, v), 1e-9);
        assertEquals(6, hit(gambler, v), 1e-9);

        PlayerImpl injection = armed("I", "Injection", Material.IRON_SWORD);
        assertEquals(6, hit(injection, v), 1e-9);
        injection.swapHands();
        // Injection adds nothing until activated, then deals 9.6, which is 6 × 1.6.
        assertEquals(9.6, hit(injection, v), 1e-9);
    }

    @Test
    void archerAndBullseyeArrowsHitHarderAndBullseyeWearsTheStruckArmour() {
        PlayerImpl v = player("V", null, 0, 2, 0);
        v.getInventory().setItem(38, item(Material.DIAMOND_CHESTPLATE));
        PlayerImpl plain = armed("Plain", null, Material.BOW);
        // A half-drawn bow lands 3 damage, cut to 68% by the diamond chestplate's 32% reduction;
        // Archer multiplies the arrow by 1.65.
        assertEquals(3 * 0.68, land(plain.shootBow(0.5f), v), 1e-9);
        assertEquals(3 * 1.65 * 0.68, land(armed("A", "Archer", Material.BOW).shootBow(0.5f), v), 1e-9);
        // A spawned arrow at speed 2.5 with a plain shooter lands 5 × 0.68, and by then the three
        // arrows have worn the chestplate 3 points.
        Arrow same = server.world().spawnArrow(plain.getEyeLocation(), new Vector(0, 0, 1), 2.5f, 0);
        same.setShooter(plain);
        assertEquals(5 * 0.68, land(same, v), 1e-9);
        assertEquals(3, wear(v, 38));

        PlayerImpl bullseye = player("B", "Bullseye", 0, 0, 0);
        // Bullseye's melee hit marks V, and swapping hands spawns an arrow, which is the only
        // valid arrow found; it lands 5.5 × 0.68 and wears the chestplate by one normal point plus
        // 10.
        bullseye.attack(v);
        bullseye.swapHands();
        Arrow arrow = (Arrow) server.world().entities().stream()
                .filter(e -> e instanceof Arrow && e.isValid()).findFirst().get();
        assertEquals(5.5 * 0.68, land(arrow, v), 1e-9);
        assertEquals(4 + 10, wear(v, 38));
    }

    @Test
    void victimAbilitiesChangeTheDamageTaken() {
        PlayerImpl a = armed("A", null, Material.IRON_SWORD);
        PlayerImpl v = player("V", null, 0, 2, 0);
        v.getInventory().setItem(38, item(Material.DIAMOND_CHESTPLATE));
        // The chestplate cuts the plain hit to 6 × 0.68.
        assertEquals(6 * 0.68, hit(a, v), 1e-9);
        PlayerImpl piercer = armed("Pi", "Piercing", Material.IRON_SWORD);
        piercer.attack(v);
        piercer.swapHands();
        assertEquals("§cYour armor has been weakened for 5 seconds!", last(v));
        // After Piercing weakens V, only 90% of the 32% reduction remains, giving 6 × (1 − 0.288)
        // = 4.272.
        assertEquals(6 * (1 - 0.32 * 0.9), hit(a, v), 1e-9);

        PlayerImpl parachute = player("Pa", "Parachute", 0, 2, 0);
        // A 10-block fall costs a plain player 7 health (distance minus 3), while Parachute takes
        // none.
        parachute.fall(10);
        assertEquals(20, parachute.getHealth());
        v.fall(10);
        assertEquals(13, v.getHealth());

        PlayerImpl paladin = player("Pal", "Paladin", 0, 2, 0);
        PlayerImpl shielded = player("S", null, 0, 2, 0);
        for (PlayerImpl p : List.of(paladin, shielded)) {
            p.getInventory().setItem(40, item(Material.SHIELD));
            p.setBlocking(true);
        }
        // Both victims hold a raised shield, yet the plain one takes the full 6 and the Paladin
        // only 0.6, which is 6 × 0.1.
        assertEquals(0.6, hit(a, paladin), 1e-9);
        assertEquals(6, hit(a, shielded), 1e-9);

        PlayerImpl injection = player("I", "Injection", 0, 2, 0);
        injection.swapHands();
        // An activated Injection victim takes 9, which is 6 × 1.5, so Injection also raises damage
        // taken.
        assertEquals(9, hit(a, injection), 1e-9);

        PlayerImpl protection = player("Pro", "Protection", 0, 2, 0);
        protection.swapHands();
        // Protection's reduction grows with each hit: 5.1, 4.2 and 3.6 are 6 × 0.85, 0.7 and 0.6.
        assertEquals(5.1, hit(a, protection), 1e-9);
        assertEquals(4.2, hit(a, protection), 1e-9);
        assertEquals(3.6, hit(a, protection), 1e-9);
    }

    @Test
    void invulnerableAbsorbsTwoHitsAndImmortalSavesOncePerCooldown() {
        PlayerImpl a = armed("A", null, Material.IRON_SWORD);
        PlayerImpl invulnerable = player("Inv", "Invulnerable", 0, 2, 0);
        // The first two hits are absorbed entirely and the third deals the normal 6, so the hit
        // count is two per activation.
        assertEquals(0, hit(a, invulnerable));
        assertEquals("§bInvulnerable triggered! (1 hit left)", last(invulnerable));
        assertEquals(0, hit(a, invulnerable));
        assertEquals("§bInvulnerable used up - on cooldown!", last(invulnerable));
        assertEquals(6, hit(a, invulnerable));

        PlayerImpl immortal = player("Imm", "Immortal", 0, 2, 0);
        // At 5 health a 6-damage hit would kill, so Immortal leaves the player at 1 with
        // regeneration; the next hit kills, moving the player and sending the attacker the kill
        // message.
        immortal.setHealth(5);
        a.attack(immortal);
        assertEquals(1, immortal.getHealth());
        assertEquals("§6Immortal saved you! On cooldown 17m.", last(immortal));
        assertTrue(immortal.hasPotionEffect(PotionEffectType.REGENERATION));
        a.attack(immortal);
        assertEquals(0.5, immortal.getLocation().getZ());
        assertTrue(last(a).startsWith("§eYou have killed Imm!"));
    }

    @Test
    void targetedAbilitiesAimAtTheLastUntrustedPlayerHit() {
        PlayerImpl lucky = player("L", "Lucky", 0, 0, 0);
        PlayerImpl v = player("V", null, 0, 2, 0);
        PlayerImpl w = player("W", null, 0, 2, 0);
        lucky.swapHands();
        // With no hit yet there is no target; trusting W, the last player hit, also gives no
        // target even though V was hit earlier, so only the most recent hit counts.
        assertEquals("§cNo valid target.", last(lucky));
        lucky.attack(v);
        lucky.attack(w);
        run(lucky, "/trust W");
        lucky.swapHands();
        assertEquals("§cNo valid target.", last(lucky));
        run(lucky, "/trust remove W");
        lucky.swapHands();
        assertEquals("§aScrambled W's hotbar!", last(lucky));
    }

    @Test
    void breakerWearsWhatItHitsAndWhatHitsItOnlyWithin500Ms() throws Exception {
        PlayerImpl a = armed("A", null, Material.IRON_SWORD);
        PlayerImpl breaker = armed("B", "Breaker", Material.IRON_SWORD);
        PlayerImpl v = player("V", null, 0, 2, 180);
        v.getInventory().setItem(38, item(Material.DIAMOND_CHESTPLATE));
        v.getInventory().setItem(40, item(Material.SHIELD));
        v.setBlocking(true);
        // A plain hit on the blocking V wears the chestplate 1 and the shield 7; Breaker's hit
        // wears them 2 and 70.
        a.attack(v);
        assertEquals(1, wear(v, 38));
        assertEquals(7, wear(v, 40));
        breaker.attack(v);
        assertEquals(1 + 2, wear(v, 38));
        assertEquals(7 + 70, wear(v, 40));
        // Hitting Breaker wears the attacker's sword 31 points, 1 normal plus 30.
        a.attack(breaker);
        assertEquals(1 + 31, wear(a, 0));

        // After 600 ms, a zombie hit on V and a block broken with A's sword each wear just 1, so
        // the extra wear lapses once 500 ms have passed.
        Thread.sleep(600);
        v.setBlocking(false);
        ((MobImpl) server.world().spawnEntity(v.getLocation(), EntityType.ZOMBIE)).attack(v);
        assertEquals(3 + 1, wear(v, 38));
        Block stone = server.world().getBlockAt(0, 64, 5);
        stone.setType(Material.STONE);
        a.breakBlock(stone);
        assertEquals(32 + 1, wear(a, 0));
    }

    @Test
    void killSwapOfferIsAcceptedDeclinedOrExpiresAndIsOffWhenDisabled() {
        PlayerImpl k = armed("K", "Lucky", Material.DIAMOND_AXE);
        PlayerImpl v = player("V", "Tactical", 0, 2, 0);
        // The offer text shared by each kill below; "none" is the reply to answering when no offer
        // is pending.
        String offer = "§eYou have killed V! Swap abilities? §a/ability yes §7| §c/ability no §7(expires in 1m)";
        String none = "§cYou have no pending ability swap offer.";
        run(k, "/ability yes");
        assertEquals(none, last(k));
        kill(k, v);
        assertEquals(offer, last(k));
        run(k, "/ability no");
        assertEquals("§7You kept your ability.", last(k));
        run(k, "/ability");
        assertEquals("§aAbility: Lucky §7(ready)", last(k));

        // Accepting swaps the two abilities, and both arrive ready.
        kill(k, v);
        run(k, "/ability yes");
        assertEquals("§aAbilities swapped!", last(k));
        run(k, "/ability");
        assertEquals("§aAbility: Tactical §7(ready)", last(k));
        run(v, "/ability");
        assertEquals("§aAbility: Lucky §7(ready)", last(v));

        kill(k, v);
        // The offer lasts exactly 1200 ticks, that is 60 seconds at 20 ticks a second, matching
        // the 1m in the text; after it expires there is nothing left to answer.
        tick(1199);
        assertEquals(offer, last(k));
        tick(1);
        assertEquals("§7Ability swap offer expired.", last(k));
        run(k, "/ability no");
        assertEquals(none, last(k));

        // With kill swaps turned off, a kill sends the killer nothing and leaves no pending offer.
        manager().getConfig().setKillSwapEnabled(false);
        int told = k.messages().size();
        kill(k, v);
        assertEquals(told, k.messages().size());
        run(k, "/ability yes");
        assertEquals(none, last(k));
    }
}
