/*
 * Turns each named ability moment into particles and exactly one sound, both sent through the
 * World of the Location used, so each Location passed in must carry a world. Player moments mostly
 * go through fx(Player, ...), which centres the effect one block above the player's feet; a few
 * use the feet or eye location instead. Place moments take the caller's Location and either lift
 * it one block with up() or use it unchanged. Every path ends in burst() and sound(), and only
 * tactical, swapperCast and supersonicBoom add particles beyond the single burst tied to the
 * sound.
 */
package com.pelsavio.plugin;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

import static org.bukkit.Particle.*;
import static org.bukkit.Sound.*;

// Cosmetic particles and sounds for each ability moment; no state, no gameplay.
public final class AbilityEffects {

    /**
     * Every member is static, so the class is never instantiated.
     */
    private AbilityEffects() {
    }

    // ---- Player moments

    public static void lucky(Player t) {
        // The Player overload of fx places both particles and sound at body height, one block
        // above the feet.
        fx(t, WITCH, 30, 0.5, ENTITY_ILLUSIONER_MIRROR_MOVE, 1.4f);
    }

    public static void rapid(Player p) {
        // Uses the feet location rather than body height, so the cloud starts at ground level.
        fx(p.getLocation(), CLOUD, 20, 0.3, ENTITY_WIND_CHARGE_WIND_BURST, 1.4f);
    }

    public static void lively(Player p) {
        fx(p, HEART, 8, 0.5, ENTITY_PLAYER_LEVELUP, 1.5f);
    }

    public static void tactical(Player p, Player t) {
        fx(p, CLOUD, 15, 0.3, BLOCK_BEACON_POWER_SELECT, 1.3f);
        // The target gets particles only, so one sound plays in total; with a null target only the
        // caster's effect runs.
        if (t != null) burst(body(t), SNOWFLAKE, 25, 0.4);
    }

    public static void durable(Player p) {
        fx(p, WAX_ON, 20, 0.5, ITEM_ARMOR_EQUIP_NETHERITE, 1f);
    }

    public static void protectionHit(Player v) {
        fx(v, ENCHANTED_HIT, 12, 0.4, ITEM_SHIELD_BLOCK, 1.2f);
    }

    public static void invulnerableTrigger(Player v) {
        fx(v, END_ROD, 20, 0.5, BLOCK_AMETHYST_BLOCK_CHIME, 1.5f);
    }

    public static void immortal(Player v) {
        fx(v, TOTEM_OF_UNDYING, 60, 0.6, ITEM_TOTEM_USE, 1f);
    }

    public static void berserkActivate(Player p) {
        fx(p, ANGRY_VILLAGER, 8, 0.5, ENTITY_RAVAGER_ROAR, 1f);
    }

    public static void berserkPulse(Player p) {
        fx(p, DAMAGE_INDICATOR, 4, 0.4, ENTITY_WARDEN_HEARTBEAT, 1f);
    }

    public static void fortifiedTrigger(Player p) {
        fx(p, WAX_ON, 25, 0.5, BLOCK_ANVIL_LAND, 1.4f);
    }

    public static void cowardly(Player p) {
        fx(p, GUST, 3, 0.8, ENTITY_WIND_CHARGE_WIND_BURST, 0.8f);
    }

    public static void nullified(Player p) {
        fx(p, LARGE_SMOKE, 30, 0.6, BLOCK_BEACON_DEACTIVATE, 0.8f);
    }

    public static void paralyzed(Player t) {
        fx(t, ELECTRIC_SPARK, 30, 0.5, ENTITY_ELDER_GUARDIAN_CURSE, 1.5f);
    }

    public static void hauntedVictim(Player t) {
        fx(t, SOUL, 20, 0.5, ENTITY_PHANTOM_AMBIENT, 0.8f);
    }

    public static void hauntedSelf(Player p) {
        fx(p, POOF, 30, 0.4, ENTITY_ILLUSIONER_MIRROR_MOVE, 0.8f);
    }

    public static void piercingCast(Player p) {
        // Eye height places the burst at the caster's line of sight rather than at mid-body.
        fx(p.getEyeLocation(), ENCHANTED_HIT, 15, 0.3, ENTITY_PLAYER_ATTACK_CRIT, 1.2f);
    }

    public static void piercingHit(Player t) {
        fx(t, CRIT, 25, 0.5, ENTITY_ITEM_BREAK, 0.8f);
    }

    public static void gliderCast(Player p) {
        fx(p.getEyeLocation(), SWEEP_ATTACK, 3, 0.3, ITEM_TRIDENT_THROW, 1f);
    }

    public static void demolitionCast(Player p) {
        fx(p, LARGE_SMOKE, 15, 0.3, ENTITY_TNT_PRIMED, 1f);
    }

    public static void protectionCast(Player p) {
        fx(p, ENCHANT, 40, 0.6, BLOCK_BEACON_ACTIVATE, 1.4f);
    }

    public static void swapperCast(Player p, Player t) {
        fx(p, PORTAL, 40, 0.5, ENTITY_ENDERMAN_TELEPORT, 1f);
        // Unlike tactical there is no null check here, so the caller must always pass a target or
        // body(t) fails.
        burst(body(t), PORTAL, 40, 0.5);
    }

    public static void bullseyeCast(Player p) {
        fx(p.getEyeLocation(), CRIT, 10, 0.2, ENTITY_ARROW_SHOOT, 1.2f);
    }

    public static void parachuteActivate(Player p) {
        fx(p, CLOUD, 30, 0.6, ENTITY_WIND_CHARGE_WIND_BURST, 1.2f);
    }

    public static void wizardCast(Player p) {
        fx(p.getEyeLocation(), FLAME, 15, 0.2, ENTITY_ENDER_DRAGON_SHOOT, 1.2f);
    }

    public static void paladinReset(Player p) {
        fx(p, ENCHANT, 25, 0.5, ITEM_SHIELD_BLOCK, 1.5f);
    }

    public static void paladinPush(Player p) {
        fx(p, SWEEP_ATTACK, 8, 1.2, ENTITY_PLAYER_ATTACK_SWEEP, 0.8f);
    }

    public static void ghostStepActivate(Player p) {
        fx(p, SCULK_SOUL, 25, 0.4, ENTITY_PHANTOM_AMBIENT, 1.5f);
    }

    public static void tinyActivate(Player p) {
        fx(p.getLocation(), POOF, 20, 0.3, ENTITY_SLIME_SQUISH, 1.8f);
    }

    public static void gumCast(Player p) {
        fx(p, ITEM_SLIME, 15, 0.3, ENTITY_SLIME_SQUISH, 0.8f);
    }

    public static void gumHit(Player t) {
        fx(t, ITEM_SLIME, 30, 0.5, ENTITY_SLIME_SQUISH, 0.6f);
    }

    public static void webbingCast(Player p) {
        fx(p, ITEM_COBWEB, 15, 0.3, ENTITY_SPIDER_AMBIENT, 1.2f);
    }

    public static void webbingHit(Player t) {
        fx(t, ITEM_COBWEB, 30, 0.5, ENTITY_SPIDER_AMBIENT, 0.8f);
    }

    public static void cloverCast(Player p) {
        fx(p, HAPPY_VILLAGER, 20, 0.5, ENTITY_EXPERIENCE_ORB_PICKUP, 1.2f);
    }

    public static void macerActivate(Player p) {
        fx(p, ENCHANTED_HIT, 20, 0.4, ITEM_MACE_SMASH_GROUND, 1.5f);
    }

    public static void poisoningCast(Player p) {
        fx(p, COMPOSTER, 20, 0.4, ENTITY_WITCH_DRINK, 1.2f);
    }

    public static void gamblerRoll(Player p) {
        fx(p, FIREWORK, 20, 0.4, BLOCK_AMETHYST_BLOCK_CHIME, 0.8f);
    }

    public static void injectionActivate(Player p) {
        fx(p, FLAME, 15, 0.3, ENTITY_WITCH_DRINK, 0.7f);
    }

    public static void alchemyEject(Player p) {
        fx(p, PORTAL, 30, 0.4, ENTITY_ENDERMAN_TELEPORT, 1.2f);
    }

    public static void minerActivate(Player p) {
        fx(p, ELECTRIC_SPARK, 20, 0.4, BLOCK_BEACON_POWER_SELECT, 1.5f);
    }

    public static void summonerCast(Player p) {
        fx(p, SOUL, 40, 1.0, ENTITY_EVOKER_PREPARE_SUMMON, 1f);
    }

    public static void replicated(Player p) {
        fx(p, REVERSE_PORTAL, 40, 0.5, ENTITY_ILLUSIONER_MIRROR_MOVE, 1.4f);
    }

    // ---- Place moments

    public static void dualWieldShieldBreak(Location l) {
        // up() works on a clone, so the caller's Location keeps its original height.
        fx(up(l), CRIT, 20, 0.4, ITEM_SHIELD_BREAK, 1f);
    }

    public static void unpredictableHit(Location l) {
        fx(up(l), ENCHANTED_HIT, 20, 0.4, ENTITY_PLAYER_ATTACK_CRIT, 1f);
    }

    public static void groundedHit(Location l) {
        fx(up(l), CRIT, 15, 0.4, BLOCK_ANVIL_LAND, 1.6f);
    }

    public static void macerWindburst(Location l) {
        // No lift here: the gust plays exactly at the given point.
        fx(l, GUST, 3, 0.5, ENTITY_WIND_CHARGE_WIND_BURST, 1f);
    }

    public static void macerSmash(Location l) {
        fx(l, EXPLOSION, 2, 0.5, ITEM_MACE_SMASH_GROUND, 1f);
    }

    public static void poisoningHit(Location l) {
        fx(up(l), COMPOSTER, 25, 0.5, ENTITY_WITCH_DRINK, 1.4f);
    }

    public static void gamblerHit(Location l) {
        fx(up(l), CRIT, 25, 0.5, ENTITY_PLAYER_ATTACK_CRIT, 0.8f);
    }

    public static void injectionHit(Location l) {
        fx(up(l), DAMAGE_INDICATOR, 8, 0.3, ENTITY_PLAYER_ATTACK_CRIT, 1.4f);
    }

    public static void breakerHit(Location l) {
        fx(up(l), CRIT, 10, 0.3, ENTITY_ITEM_BREAK, 1.2f);
    }

    public static void heroicSummon(Location l) {
        fx(up(l), POOF, 30, 1.0, ENTITY_IRON_GOLEM_REPAIR, 1f);
    }

    public static void supersonicCharge(Location l) {
        fx(l, SCULK_SOUL, 15, 0.3, ENTITY_WARDEN_SONIC_CHARGE, 1f);
    }

    public static void supersonicBoom(Location origin, Vector dir) {
        // Cloned before normalize() because Bukkit's Vector methods change the vector in place;
        // dir must have non-zero length to give a usable one-block step.
        Vector step = dir.clone().normalize();
        // step is cloned on each pass because multiply() changes it in place; without the clone it
        // would compound to 1, 2, 6, 24… blocks instead of 1, 2, 3, 4. This places one SONIC_BOOM
        // particle with zero spread at every whole block from 1 to 15 along the line.
        for (int i = 1; i <= 15; i++) burst(origin.clone().add(step.clone().multiply(i)), SONIC_BOOM, 1, 0);
        sound(origin, ENTITY_WARDEN_SONIC_BOOM, 1f, 1f);
    }

    public static void zappedStrike(Location l) {
        fx(up(l), ELECTRIC_SPARK, 40, 0.6, ENTITY_LIGHTNING_BOLT_IMPACT, 1f);
    }

    public static void gliderHit(Location l) {
        fx(up(l), CRIT, 20, 0.4, ITEM_TRIDENT_HIT, 1f);
    }

    public static void bullseyeTrail(Location l, double scale) {
        // Count scales with scale but never drops below one: scale 0.2 gives round(0.4) = 0,
        // raised to 1; scale 1.6 gives round(3.2) = 3. Spread shrinks the same way, 0.05 per unit
        // of scale.
        burst(l, HAPPY_VILLAGER, Math.max(1, (int) Math.round(2 * scale)), 0.05 * scale);
        // Called directly rather than through fx because the trail needs a quiet volume of 0.15
        // instead of fx's fixed 1.
        sound(l, BLOCK_AMETHYST_BLOCK_CHIME, 0.15f, 2f);
    }

    public static void bullseyeHit(Location l) {
        fx(up(l), FIREWORK, 20, 0.3, ENTITY_PLAYER_ATTACK_CRIT, 1.2f);
    }

    public static void medicCast(Location l) {
        // Spread 2.0 scatters the particles over roughly a four-block-wide area around the point.
        fx(up(l), HAPPY_VILLAGER, 60, 2.0, BLOCK_BEACON_ACTIVATE, 1.2f);
    }

    public static void medicTick(Location l) {
        fx(l, HEART, 6, 1.5, ENTITY_EXPERIENCE_ORB_PICKUP, 1.5f);
    }

    public static void wizardHit(Location l) {
        fx(l, EXPLOSION, 3, 0.5, ENTITY_DRAGON_FIREBALL_EXPLODE, 1f);
    }

    public static void domainCast(Location l) {
        fx(up(l), REVERSE_PORTAL, 150, 3.0, BLOCK_BEACON_ACTIVATE, 0.5f);
    }

    public static void archerShot(Location l) {
        // Plays at the exact point with low volume, skipping fx so the volume can differ from 1.
        burst(l, FLAME, 5, 0.1);
        sound(l, BLOCK_FIRE_AMBIENT, 0.4f, 1.2f);
    }

    public static void dualWieldHit(Location l) {
        // A single sweep particle with zero spread sits exactly on the lifted point.
        fx(up(l), SWEEP_ATTACK, 1, 0, ENTITY_PLAYER_ATTACK_SWEEP, 1.2f);
    }

    public static void grinderMine(Location l, BlockData data) {
        // The particles are centred on the block, but the sound plays at the unshifted Location.
        blockBurst(l, data);
        sound(l, BLOCK_STONE_BREAK, 1f, 0.8f);
    }

    public static void alchemyCast(Location l) {
        fx(up(l), WITCH, 60, 1.5, BLOCK_BEACON_ACTIVATE, 0.8f);
    }

    public static void alchemyCollapse(Location l) {
        fx(up(l), LARGE_SMOKE, 40, 1.5, BLOCK_BEACON_DEACTIVATE, 0.8f);
    }

    public static void minerMine(Location l, BlockData data) {
        blockBurst(l, data);
        sound(l, BLOCK_STONE_BREAK, 0.8f, 1.2f);
    }

    public static void summonerAttack(Location l) {
        fx(up(l), DAMAGE_INDICATOR, 5, 0.3, ENTITY_PLAYER_ATTACK_KNOCKBACK, 0.8f);
    }

    // ---- Helpers (never mutate a Location handed in)

    private static Location body(Player p) {
        // getLocation() hands back a new Location, so adding one block here leaves the player's
        // position untouched.
        return p.getLocation().add(0, 1, 0);
    }

    private static Location up(Location l) {
        return l.clone().add(0, 1, 0);
    }

    private static void burst(Location l, Particle particle, int count, double spread) {
        // The same spread is used on all three axes; the last argument, 0.05, is the particle
        // speed for every burst.
        l.getWorld().spawnParticle(particle, l, count, spread, spread, spread, 0.05);
    }

    private static void blockBurst(Location block, BlockData data) {
        // A block's Location is its lower corner, so adding 0.5 on each axis centres the debris on
        // the block.
        Location c = block.clone().add(0.5, 0.5, 0.5);
        // BLOCK particles need the BlockData to know which texture to show; count, spread and
        // speed are fixed here for every call.
        c.getWorld().spawnParticle(BLOCK, c, 25, 0.3, 0.3, 0.3, 0.1, data);
    }

    private static void sound(Location l, Sound s, float volume, float pitch) {
        l.getWorld().playSound(l, s, volume, pitch);
    }

    private static void fx(Player p, Particle particle, int count, double spread, Sound s, float pitch) {
        fx(body(p), particle, count, spread, s, pitch);
    }

    private static void fx(Location l, Particle particle, int count, double spread, Sound s, float pitch) {
        burst(l, particle, count, spread);
        // Volume is always 1 on this path; only the pitch changes from moment to moment.
        sound(l, s, 1f, pitch);
    }
}
