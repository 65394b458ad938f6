/*
 * Keeps each player's assigned ability and all of the runtime state those abilities need, in
 * concurrent maps keyed by player or entity UUID. Assignments and boss-bar choices are loaded from
 * players.yml and saved back to it. Event listeners and repeating tasks call the public hooks. An
 * active use goes through tryActivate, which checks nullification and the cooldown, stamps the
 * cooldown, dispatches through activate to a per-ability method, and clears the cooldown again if
 * that method returns false. The timed windows those methods record are read later by the damage
 * hooks (onPlayerDealDamage, onPlayerTakeDamage, onArmorItemDamage) and by the tick* methods,
 * which refresh passive effects and expire windows. A few volatile flags are set only around a
 * synchronous damage call, so the damage hook that fires inside that call can tell where the hit
 * came from.
 */
package com.pelsavio.plugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.DragonFireball;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * One instance holds every map below. Its constructor reads players.yml straight away, so stored
 * assignments are in memory before any hook runs.
 */
public class AbilityManager {

    /**
     * Supplies the data folder, the logger, the scheduler for every delayed or repeating task, and
     * the namespace for every NamespacedKey used to tag projectiles.
     */
    private final AbilitiesPlugin plugin;
    /**
     * The source of every tunable number, level and material the abilities read. Values are read
     * on each use rather than cached, so changes to the config take effect on the next activation
     * or tick.
     */
    private final AbilityConfig config;

    /**
     * The only ability state that is persisted. Each player holds at most one ability, and every
     * assign, clear and swap rewrites players.yml from this map.
     */
    private final Map<UUID, AbilityType> abilities = new ConcurrentHashMap<>();
    /**
     * Absolute wall-clock ms at which the player's active ability may be used again. A missing
     * entry means ready, because getCooldownRemainingSeconds returns 0 for it.
     */
    private final Map<UUID, Long> cooldownExpiry = new ConcurrentHashMap<>();
    /**
     * Owner UUID mapped to the set of players that owner trusts. The check is one-way:
     * isTrustedBy(target, owner) reads only the owner's set. This map is never written to
     * players.yml.
     */
    private final Map<UUID, Set<UUID>> trusted = new ConcurrentHashMap<>();

    /** Last person each player damaged, for targeted abilities. */
    private final Map<UUID, UUID> lastTarget = new ConcurrentHashMap<>();

    /**
     * Internal ready-time for the Unpredictable bonus hit. It is kept apart from cooldownExpiry,
     * so this passive has its own timer and does not block or use the active cooldown.
     */
    private final Map<UUID, Long> unpredictableReady = new ConcurrentHashMap<>();
    /**
     * Time after which a hit may start a new Invulnerable wave. It is written only when a wave's
     * charges run out.
     */
    private final Map<UUID, Long> invulnerableReady = new ConcurrentHashMap<>();
    /** Absorbed hits still owed to an active Invulnerable. */
    private final Map<UUID, Integer> invulnerableCharges = new ConcurrentHashMap<>();
    /**
     * Ready-time for Fortified's Resistance trigger, checked when tickFortified sees the shield
     * become disabled.
     */
    private final Map<UUID, Long> fortifiedReady = new ConcurrentHashMap<>();
    /**
     * The shield cooldown in ticks seen on the previous tickFortified call. Comparing it with the
     * current value lets the code catch the single moment the shield goes from usable to disabled.
     */
    private final Map<UUID, Integer> lastShieldCooldown = new ConcurrentHashMap<>();
    /**
     * Ready-time for Immortal's death save. assign stores 0 here, and 0 satisfies the now >= at
     * check, so a new Immortal holder starts with the save available.
     */
    private final Map<UUID, Long> immortalReady = new ConcurrentHashMap<>();

    /**
     * Absolute ms until which a player's ability is blocked. nullifyNearby writes it; isNullified
     * reads it for tryActivate and tickBerserk.
     */
    private final Map<UUID, Long> nullifiedUntil = new ConcurrentHashMap<>();
    /**
     * Marks invisibility that Haunted applied, with its end time. tickHiddenEquipment and
     * tickInvisFireSuppress treat an entry here as invisibility owned by this class.
     */
    private final Map<UUID, Long> hauntedInvisUntil = new ConcurrentHashMap<>();

    /** Assassin tracks which players currently have their boosted attack speed
     *  applied, so the attribute is only touched on state transitions instead
     *  of every tick. */
    private final Set<UUID> assassinApplied = ConcurrentHashMap.newKeySet();

    /** Undo steps of timed attribute changes still waiting, by player, so that leaving or a
     *  stop runs them at once instead of keeping the change for good. */
    private final Map<UUID, List<Runnable>> pendingRestores = new ConcurrentHashMap<>();

    /** Protection: defensive damage-reduction stacks on the wearer. Reset to
     *  0 on activation. */
    private final Map<UUID, Integer> protectionStacks = new ConcurrentHashMap<>();

    /** Demolition: thrown TNT entity -> the player who threw it. */
    private final Map<UUID, UUID> demolitionTntOwner = new ConcurrentHashMap<>();

    /** Glider: tracks thrown swords. When the trident hits something, owner
     *  gets the sword back. */
    private final Map<UUID, UUID> gliderOwner = new ConcurrentHashMap<>();
    /**
     * The cloned sword carried by each thrown trident, keyed by trident UUID. resolveGliderHit
     * removes it together with gliderOwner and uses it to read Sharpness and to give the sword
     * back.
     */
    private final Map<UUID, org.bukkit.inventory.ItemStack> gliderSword = new ConcurrentHashMap<>();

    /** Glider: set true while delivering the hit damage so armor-pierce can be
     *  applied. */
    private volatile boolean gliderBreachPending = false;
    /** Dual Wield: true when the pending off-hand hit was an axe and should
     *  disable shields (mirrors gliderBreachPending pattern). */
    private volatile boolean dualWieldAxePending = false;
    /** Set by onPlayerDealDamage when a dual-wield axe hit blocked a shield so
     *  handleOffhandSwing knows not to consume durability. */
    private volatile boolean dualWieldBlockedThisSwing = false;
    /** Glider: breach-percent fraction (0–1) for the pending hit. */
    private volatile double gliderBreachPercent = 0.0;

    /**
     * A passive ability borrowed through Replicated, keyed by the copier. getEffectiveType returns
     * it in place of the real assignment until the scheduled removal.
     */
    private final Map<UUID, AbilityType> replicatedCopy = new ConcurrentHashMap<>();
    /**
     * Killer mapped to the victim whose ability the killer may take. It holds at most one pending
     * offer per killer.
     */
    private final Map<UUID, UUID> pendingDeathOffer = new ConcurrentHashMap<>();
    /**
     * Absolute ms until which the player counts as paralyzed. Only cancelMovementIfParalyzed reads
     * it.
     */
    private final Map<UUID, Long> paralyzedUntil = new ConcurrentHashMap<>();

    /** Berserk: tracks whether the Strength effect we currently have active is
     *  the berserk-applied one (so we know whether to upgrade it). */
    private final Map<UUID, Boolean> berserkBoosted = new ConcurrentHashMap<>();
    /** Berserk: when boosted, remembers what Strength amplifier this player
     *  had BEFORE berserk kicked in, so nullification can restore it. -1
     *  means they had no Strength effect previously. */
    private final Map<UUID, Integer> berserkBaseAmplifier = new ConcurrentHashMap<>();

    /**
     * Victim mapped to the last player who damaged them. recentDamagerTime holds the matching
     * time, and reads older than 500 ms are ignored.
     */
    private final Map<UUID, UUID> recentDamager = new ConcurrentHashMap<>();
    /**
     * Written alongside recentDamager with the same clock value, so the two maps always describe
     * the same hit.
     */
    private final Map<UUID, Long> recentDamagerTime = new ConcurrentHashMap<>();
    /** Reverse map: attacker -> most recent player they damaged, so weapon
     *  wear can be attributed to the player that was hit. */
    private final Map<UUID, UUID> recentVictim = new ConcurrentHashMap<>();
    /**
     * Time of each attacker's last recorded hit. getRecentVictim uses it to apply the same 500 ms
     * limit.
     */
    private final Map<UUID, Long> recentVictimTime = new ConcurrentHashMap<>();

    /** Bullseye: victim -> expiry; while active the victim's armor takes extra wear. */
    private final Map<UUID, Long> bullseyeArmorBonusUntil = new ConcurrentHashMap<>();

    /** Whether each player has the boss bar enabled (default true). Persisted
     *  to players.yml alongside ability assignments. */
    private final Map<UUID, Boolean> bossBarEnabled = new ConcurrentHashMap<>();

    /** Piercing debuff applied to victim's armor while active. Stores the end
     *  time and the "reduce percent" (1.0 = full disable, 0.0 = no effect). */
    private final Map<UUID, Long> piercedUntil = new ConcurrentHashMap<>();
    /**
     * Fraction of armor reduction removed from a pierced player, from 0.0 to 1.0. It is read
     * together with piercedUntil.
     */
    private final Map<UUID, Double> piercedPercent = new ConcurrentHashMap<>();

    /** Macer: remaining mace-smash count or expiry timestamp (based on mode). */
    private final Map<UUID, Long> macerActiveUntil = new ConcurrentHashMap<>();
    /**
     * Smashes left in Macer hit-count mode. When this entry is present, macerActiveUntil is
     * absent, because macer clears one when it sets the other.
     */
    private final Map<UUID, Integer> macerHitsRemaining = new ConcurrentHashMap<>();

    /** Poisoning: set when activated, cleared on first melee hit. */
    private final Map<UUID, Boolean> poisonArmed = new ConcurrentHashMap<>();

    /** Gambler: stores the multiplier rolled so the next hit applies it. */
    private final Map<UUID, Double> gamblerArmedMultiplier = new ConcurrentHashMap<>();
    /**
     * Deadline for using the armed Gambler multiplier. onPlayerDealDamage removes both Gambler
     * entries on the next hit whether or not the deadline has passed.
     */
    private final Map<UUID, Long> gamblerArmedExpiry = new ConcurrentHashMap<>();
    /** Gambler: consecutive below-average pity stacks. Not cooldown-gated. */
    private final Map<UUID, Integer> gamblerPityStacks = new ConcurrentHashMap<>();

    /** Injection: timed mode active-until timestamp. */
    private final Map<UUID, Long> injectionActiveUntil = new ConcurrentHashMap<>();

    /** Miner: player's recent path for wall-sealing. Deque so we can prune oldest. */
    private final Map<UUID, Deque<Location>> minerTrail = new ConcurrentHashMap<>();
    /** Summoner: per-Wither counter used to throttle its attacks. */
    private final java.util.Map<java.util.UUID, Integer> witherThrottleCounter = new java.util.concurrent.ConcurrentHashMap<>();

    /** Miner full-auto mode: active-until timestamp. */
    private final Map<UUID, Long> minerActiveUntil = new ConcurrentHashMap<>();
    /** Miner full-auto: next permitted block-break time (ms). */
    private final Map<UUID, Long> minerNextMine = new ConcurrentHashMap<>();

    /** Tracks per-player self-timed ability windows (boss bar, Protection). */
    private final Map<UUID, Long> selfActiveUntil = new ConcurrentHashMap<>();
    /** Snapshot of the duration that was active for a player, so the boss bar
     *  can show an accurate percentage. Populated whenever selfActiveUntil is
     *  set; cleared when the marker expires. */
    private final Map<UUID, Integer> selfActiveDurationTotal = new java.util.concurrent.ConcurrentHashMap<>();

    /** Summoner: owner, damage, expiry and tick counters for each minion. */
    private final Map<UUID, UUID> summonOwner = new ConcurrentHashMap<>();
    /**
     * Flat damage each non-Warden minion deals per attack in tickSummons. spawnMob stores it and
     * summon scales it.
     */
    private final Map<UUID, Double> summonDamage = new ConcurrentHashMap<>();
    /**
     * Earliest ms at which each minion may deal its stored damage again, spaced by attack-interval
     * ticks.
     */
    private final Map<UUID, Long> summonNextAttack = new ConcurrentHashMap<>();
    /** Absolute expiry timestamp (ms) for each summoned mob. */
    private final Map<UUID, Long> summonExpiry = new ConcurrentHashMap<>();
    /** True while a minion is applying damage. */
    private volatile boolean dealingSummonDamage = false;

    /** Parachute: owner -> timestamp at which the active glide ends. */
    private final Map<UUID, Long> parachuteGlidingUntil = new ConcurrentHashMap<>();

    /** Medic: owners whose healing zone is currently active. */
    private final Set<UUID> medicZoneOwners = ConcurrentHashMap.newKeySet();

    private final Map<UUID, Long> paladinLastPush = new ConcurrentHashMap<>();

    private final Map<UUID, Integer> grinderVeinBreaking = new ConcurrentHashMap<>();

    /**
     * Location of players.yml inside the plugin's data folder, fixed at construction.
     */
    private final File playerDataFile;

    /**
     * Loading happens inside the constructor, so the data folder must be known from the plugin
     * before this object exists.
     */
    public AbilityManager(AbilitiesPlugin plugin, AbilityConfig config) {
        this.plugin = plugin;
        this.config = config;
        this.playerDataFile = new File(plugin.getDataFolder(), "players.yml");
        loadPlayerData();
    }

    /**
     * Exposes the shared config so callers read the same values this class uses.
     */
    public AbilityConfig getConfig() { return config; }

    // ----------------------------------------------------------- persistence

    private void loadPlayerData() {
        // With no file yet, both maps stay empty and every player starts without an ability, with
        // the boss bar on by default.
        if (!playerDataFile.exists()) return;
        YamlConfiguration data = YamlConfiguration.loadConfiguration(playerDataFile);
        // The "players" section maps UUID strings to ability enum names, matching what
        // savePlayerData writes.
        ConfigurationSection section = data.getConfigurationSection("players");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                // Each entry is parsed on its own, so a malformed UUID or an ability name that no
                // longer exists skips only that entry and the rest still load.
                try {
                    UUID id = UUID.fromString(key);
                    AbilityType type = AbilityType.valueOf(section.getString(key));
                    abilities.put(id, type);
                } catch (IllegalArgumentException ignored) {
                    // skip unknown player ids or ability names
                }
            }
        }
        // The "bossbar" section holds only the players who changed the setting. Anyone absent
        // falls back to the default in isBossBarEnabled.
        ConfigurationSection bbSection = data.getConfigurationSection("bossbar");
        if (bbSection != null) {
            for (String key : bbSection.getKeys(false)) {
                try {
                    UUID id = UUID.fromString(key);
                    bossBarEnabled.put(id, bbSection.getBoolean(key));
                } catch (IllegalArgumentException ignored) {}
            }
        }
    }

    /**
     * Builds a new YAML document from the two maps and overwrites the whole file. Cooldowns, trust
     * lists and all other runtime maps are not written.
     */
    public void savePlayerData() {
        YamlConfiguration data = new YamlConfiguration();
        for (Map.Entry<UUID, AbilityType> entry : abilities.entrySet()) {
            // A dotted path such as "players.<uuid>" makes a nested section, which is the shape
            // loadPlayerData reads back.
            data.set("players." + entry.getKey(), entry.getValue().name());
        }
        for (Map.Entry<UUID, Boolean> entry : bossBarEnabled.entrySet()) {
            data.set("bossbar." + entry.getKey(), entry.getValue());
        }
        try {
            // Creates the data folder on first save so the write does not fail because the folder
            // is missing.
            if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
            data.save(playerDataFile);
        } catch (IOException e) {
            // A failed write is only logged. The in-memory assignments stay as they are and are
            // written again on the next save.
            plugin.getLogger().warning("Failed to save players.yml: " + e.getMessage());
        }
    }

    /** Boss bar opt-in: default enabled. */
    public boolean isBossBarEnabled(org.bukkit.entity.Player player) {
        // Players never stored in the map get true, so the boss bar is on until a player turns it
        // off.
        return bossBarEnabled.getOrDefault(player.getUniqueId(), true);
    }

    public void setBossBarEnabled(org.bukkit.entity.Player player, boolean enabled) {
        // Every toggle writes the whole file immediately, together with all ability assignments.
        bossBarEnabled.put(player.getUniqueId(), enabled);
        savePlayerData();
    }

    // ----------------------------------------------------------- assignments

    public void assign(Player player, AbilityType type) {
        // Replaces any previous ability, and drops any running cooldown so the new ability can be
        // used at once.
        abilities.put(player.getUniqueId(), type);
        cooldownExpiry.remove(player.getUniqueId());

        // Arms Immortal's save for the new holder. The ready-time of 0 passes the check in
        // onPlayerTakeDamage.
        if (type == AbilityType.IMMORTAL) {
            immortalReady.put(player.getUniqueId(), 0L);
        }

        savePlayerData();
    }

    /**
     * Linear scan over all assignments. The excluded player's own entry is skipped, so a player
     * never blocks themselves from keeping or re-taking their own ability.
     */
    public boolean isAbilityTaken(AbilityType type, UUID excludingPlayer) {
        for (Map.Entry<UUID, AbilityType> entry : abilities.entrySet()) {
            if (entry.getValue() == type && !entry.getKey().equals(excludingPlayer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in this order: a disabled ability is refused first, then non-unique mode allows
     * everything, then unique mode refuses abilities held by someone else.
     */
    public boolean canAssign(Player player, AbilityType type) {
        if (!config.isAbilityEnabled(type)) return false;
        if (!config.isUniqueAbilityMode()) return true;
        return !isAbilityTaken(type, player.getUniqueId());
    }

    /**
     * Collects every ability other than the current one that is enabled and, in unique mode, not
     * held by another player, then assigns one picked uniformly. For example, if only the current
     * ability and one other are enabled and free, the other is always chosen. If there are no
     * candidates, it returns false and changes nothing.
     */
    public boolean rerollAbility(Player player) {
        AbilityType current = get(player);
        List<AbilityType> candidates = new ArrayList<>();
        for (AbilityType type : AbilityType.values()) {
            if (type == current) continue;
            if (!config.isAbilityEnabled(type)) continue;
            if (config.isUniqueAbilityMode() && isAbilityTaken(type, player.getUniqueId())) continue;
            candidates.add(type);
        }
        if (candidates.isEmpty()) return false;
        // A new Random is made for each reroll. assign then saves the file and clears the
        // cooldown.
        AbilityType newType = candidates.get(new Random().nextInt(candidates.size()));
        assign(player, newType);
        return true;
    }

    /**
     * Returns the stored assignment only, ignoring any Replicated copy, and null when the player
     * has none.
     */
    public AbilityType get(Player player) {
        return abilities.get(player.getUniqueId());
    }

    /**
     * Removes just the assignment and saves. Cooldowns and any active timed windows stay in their
     * maps.
     */
    public void clear(Player player) {
        abilities.remove(player.getUniqueId());
        savePlayerData();
    }

    /**
     * Read-only live view: later assignments show through it, but callers cannot change the map
     * with it.
     */
    public Map<UUID, AbilityType> getAllAssignments() {
        return Collections.unmodifiableMap(abilities);
    }

    // -------------------------------------------------------------- cooldowns

    public boolean isNullified(Player player) {
        // The nullify window ends at the exact stored millisecond, because the comparison is
        // strict.
        Long until = nullifiedUntil.get(player.getUniqueId());
        return until != null && until > System.currentTimeMillis();
    }

    /**
     * Uses the same strict end-time check as isNullified, against the paralysis map.
     */
    public boolean isParalyzed(Player player) {
        Long until = paralyzedUntil.get(player.getUniqueId());
        return until != null && until > System.currentTimeMillis();
    }

    /**
     * Integer division truncates the remaining ms. For example, 2500 ms left reads as 2, and 900
     * ms left reads as 0, which tryActivate treats as ready. After expiry the negative value is
     * clamped to 0.
     */
    public long getCooldownRemainingSeconds(Player player) {
        Long expiry = cooldownExpiry.get(player.getUniqueId());
        if (expiry == null) return 0;
        long left = (expiry - System.currentTimeMillis()) / 1000;
        return Math.max(0, left);
    }

    /** Clears active cooldown AND any pending reactive cooldowns (Immortal,
     *  Invulnerable, etc.) for the player. */
    public void resetCooldown(Player player) { resetCooldown(player.getUniqueId()); }
    /**
     * Clears the active cooldown and the Unpredictable, Invulnerable, Fortified and Immortal
     * internal timers, including any Invulnerable charges still held. Nullify and paralysis
     * windows are left untouched.
     */
    public void resetCooldown(UUID id) {
        cooldownExpiry.remove(id);
        unpredictableReady.remove(id);
        invulnerableReady.remove(id);
        invulnerableCharges.remove(id);
        fortifiedReady.remove(id);
        immortalReady.remove(id);
    }

    /** Clears cooldowns for every player. */
    public void resetAllCooldowns() {
        // Clears the same six maps as resetCooldown for every player at once.
        cooldownExpiry.clear();
        unpredictableReady.clear();
        invulnerableReady.clear();
        invulnerableCharges.clear();
        fortifiedReady.clear();
        immortalReady.clear();
    }

    /**
     * Reads fractional seconds so cooldowns such as 2.5 s are kept exactly: 2.5 becomes an expiry
     * 2500 ms from now.
     */
    private void startCooldown(Player player, AbilityType type) {
        // Fall back to 30 seconds when no positive cooldown is configured.
        double seconds = config.getCooldownSecondsPrecise(type);
        if (seconds <= 0.0) seconds = 30;
        // Rounds to whole ms; a configured 0.0004 s would round to 0 ms after the earlier fallback
        // check.
        long expiry = System.currentTimeMillis() + Math.round(seconds * 1000.0);
        cooldownExpiry.put(player.getUniqueId(), expiry);
    }

    // -------------------------------------------------------------- targeting

    public void setLastTarget(Player attacker, Player victim) {
        // Only the most recent victim is kept per attacker, so each new hit replaces the target
        // used by targeted abilities.
        lastTarget.put(attacker.getUniqueId(), victim.getUniqueId());
    }

    /**
     * Resolves the stored target UUID to an online player. It returns null when no target was
     * recorded, when the target is offline, or when the caster now trusts them. Targeted abilities
     * turn that null into a "No valid target." message and a refunded cooldown.
     */
    public Player getTarget(Player player) {
        UUID id = lastTarget.get(player.getUniqueId());
        if (id == null) return null;
        Player target = Bukkit.getPlayer(id);
        if (target == null) return null;
        // Safety: do not target a trusted player.
        if (isTrustedBy(target, player)) return null;
        return target;
    }

    // --------------------------------------------------------------- trusted

    public void trust(Player owner, Player target) {
        // Creates the owner's concurrent set on first trust. Adding someone already trusted has no
        // effect because a set holds each UUID once.
        trusted.computeIfAbsent(owner.getUniqueId(), k -> ConcurrentHashMap.newKeySet())
                .add(target.getUniqueId());
    }

    /**
     * Takes an OfflinePlayer so a player can be untrusted while logged off. It returns false when
     * the owner has no set or the target was not in it.
     */
    public boolean untrust(Player owner, OfflinePlayer target) {
        Set<UUID> set = trusted.get(owner.getUniqueId());
        return set != null && set.remove(target.getUniqueId());
    }

    /**
     * Only the owner's list is consulted, so A trusting B does not mean B trusts A.
     */
    public boolean isTrustedBy(Player target, Player owner) {
        Set<UUID> set = trusted.get(owner.getUniqueId());
        return set != null && set.contains(target.getUniqueId());
    }

    public Set<UUID> getTrustList(Player owner) {
        // Returns the live set when one exists, or an immutable empty set otherwise, so callers
        // must not try to add to the result.
        return trusted.getOrDefault(owner.getUniqueId(), Collections.emptySet());
    }

    // -------------------------------------------------------------- tryActivate

    /** Attempts to activate a player's ability. The cooldown is kept only when
     *  the effect actually fired; a failed activation (e.g. missing target)
     *  clears it again. */
    public boolean tryActivate(Player player) {
        // Passive-only abilities and Immortal have nothing to trigger here. Immortal fires only
        // from onPlayerTakeDamage when a hit would kill.
        AbilityType type = abilities.get(player.getUniqueId());
        if (type == null || type.isPassiveOnly() || type == AbilityType.IMMORTAL) return false;

        // Injection passive-mode has nothing to activate — it's always on.
        if (type == AbilityType.INJECTION && config.getInt(type, "passive-mode") >= 1) {
            // In passive mode, isInjectionActive is always true, so no window needs to be started.
            player.sendMessage("§7Injection is in passive mode — it's always active.");
            return false;
        }
        // Nullification is checked before the cooldown, so a nullified player sees the nullify
        // message even while on cooldown.
        if (isNullified(player)) { player.sendMessage("§cYour ability is nullified!"); return false; }
        // The remaining time is computed again for the message, so the number shown can differ by
        // a second from the value that failed the check.
        if (getCooldownRemainingSeconds(player) > 0) {
            player.sendMessage("§cAbility on cooldown for " + getCooldownRemainingSeconds(player) + "s");
            return false;
        }

        // Stamp the cooldown before running the effect; it is rolled back
        // if the activation fails.
        startCooldown(player, type);
        // The cooldown is already stamped, so if an ability method throws, the player stays on
        // cooldown.
        boolean activated = activate(player, type);
        if (activated) {
            // The self-active window is recorded only after a successful activation, so a failed
            // Tactical or Protection never shows a boss-bar timer.
            markSelfActiveDuration(player, type);
        } else {
            // resetCooldown also clears the Unpredictable, Invulnerable, Fortified and Immortal
            // timers, so a failed activation returns all of them to ready as well.
            resetCooldown(player);
        }
        return activated;
    }

    /** Abilities that grant a player a timed self window. Macer is only
     *  self-timed in duration-mode; its hit-mode is an offensive buff on
     *  the next hits and isn't recorded here. */
    private static final java.util.Set<AbilityType> SELF_DURATION_ABILITIES = java.util.Set.of(
        AbilityType.LIVELY, AbilityType.TACTICAL,
        AbilityType.DURABLE, AbilityType.MACER,
        AbilityType.INJECTION, AbilityType.MINER,
        AbilityType.GAMBLER, AbilityType.PROTECTION,
        AbilityType.GHOST_STEP
    );

    /** Records the self-active window for abilities that have one. */
    private void markSelfActiveDuration(Player player, AbilityType type) {
        // Abilities without a timed self window record nothing, and their boss bar stays at 0
        // remaining.
        if (!SELF_DURATION_ABILITIES.contains(type)) return;

        // Macer hit-mode or Injection passive-mode don't use a duration.
        if (type == AbilityType.MACER && config.getInt(type, "duration-mode") < 1) return;
        // Passive-mode Injection has no end time, so no countdown is recorded.
        if (type == AbilityType.INJECTION && config.getInt(type, "passive-mode") >= 1) return;

        // Tactical's speed/slowness use different duration keys; everyone
        // else uses "duration".
        String durationKey = (type == AbilityType.TACTICAL) ? "speed-duration" : "duration";
        // A missing duration key records no window, instead of storing a zero-length one.
        if (!config.has(type, durationKey)) return;
        int duration = config.getInt(type, durationKey);
        // A zero or negative duration would give a window that is already over, so nothing is
        // stored.
        if (duration <= 0) return;

        UUID id = player.getUniqueId();

        // For example, a duration of 8 gives an end time 8000 ms from now. Protection's damage
        // reduction depends on this window as well as the boss bar.
        selfActiveUntil.put(id, System.currentTimeMillis() + duration * 1000L);
        // Stores the full length so the boss bar can compute remaining divided by total.
        selfActiveDurationTotal.put(id, duration);
    }

    /** Returns remaining seconds on an active timed-mode self-ability
     *  window, or 0 if none. */
    public long getSelfActiveRemainingSeconds(Player player) {
        // Expired entries are removed lazily here, so this read also cleans both self-active maps.
        UUID id = player.getUniqueId();
        Long until = selfActiveUntil.get(id);
        if (until == null) return 0;
        // Adding 999 before dividing rounds up. For example, 7001 ms left reads as 8 and 1 ms
        // reads as 1, so the display never shows 0 while time remains.
        long left = (until - System.currentTimeMillis() + 999) / 1000;
        if (left <= 0) {
            selfActiveUntil.remove(id);
            selfActiveDurationTotal.remove(id);
            return 0;
        }
        return left;
    }

    /** Snapshot of how long the player's active self-ability was originally
     *  set to, for accurate boss-bar percentage rendering. Defaults to 1 if
     *  no duration is currently recorded. */
    public int getSelfActiveDurationTotal(Player player) {
        // Falls back to 1 rather than 0, so a percentage computed as remaining / total can never
        // divide by zero.
        return selfActiveDurationTotal.getOrDefault(player.getUniqueId(), 1);
    }

    private boolean activate(Player player, AbilityType type) {
        // The target is resolved once for every ability, even those that ignore it, and is null
        // whenever getTarget would refuse it.
        Player target = getTarget(player);

        switch (type) {
            case LUCKY:
                // Lucky needs a target. Returning false makes tryActivate refund the cooldown.
                if (target == null) { player.sendMessage("§cNo valid target."); return false; }
                // Shuffles the victim's nine hotbar slots in place; empty slots are shuffled along
                // with items.
                randomizeHotbar(target);
                AbilityEffects.lucky(target);
                player.sendMessage("§aScrambled " + target.getName() + "'s hotbar!");
                return true;

            case RAPID:
                // Rapid reads three values: the horizontal speed multiplier, the fixed vertical
                // component, and the exhaustion to add.
                double rapidVel = config.getDouble(type, "velocity");
                double rapidLift = config.getDouble(type, "lift");
                double rapidHunger = config.getDouble(type, "hunger-cost");
                // The look direction is normalized, scaled by velocity, and then its Y is replaced
                // by lift. For example, with velocity 2 and lift 0.5, looking level gives about 2
                // blocks per tick horizontally and 0.5 up.
                player.setVelocity(player.getLocation().getDirection().normalize()
                        .multiply(rapidVel).setY(rapidLift));
                // Exhaustion is added as a float in the game's hunger units, so hunger-cost works
                // like extra sprinting or jumping.
                player.setExhaustion(player.getExhaustion() + (float) rapidHunger);
                AbilityEffects.rapid(player);
                return true;

            case LIVELY:
                // Config values are in hearts and seconds, so they are converted here to
                // half-heart health points and 20-per-second ticks.
                double livHearts = config.getDouble(type, "bonus-hearts");
                int livDur = config.getInt(type, "duration");
                int livRegenLvl = config.getInt(type, "regen-level");
                // For example, 4 bonus hearts for 10 s adds 8 max health that addMaxHealth removes
                // again after 200 ticks.
                addMaxHealth(player, livHearts * 2, livDur * 20);
                // Potion amplifiers start at 0, so a configured level N is passed as N - 1.
                player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION,
                        livDur * 20, livRegenLvl - 1));
                AbilityEffects.lively(player);
                return true;

            case TACTICAL:
                int speedLvl = config.getInt(type, "speed-level");
                int slowLvl = config.getInt(type, "slowness-level");
                int speedDur = config.getInt(type, "speed-duration");
                int slowDur = config.getInt(type, "slowness-duration");
                // Speed always applies to the caster; the Slowness below only applies if a target
                // exists, so Tactical never fails for lack of one.
                player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED,
                        speedDur * 20, speedLvl - 1));
                // Tactical succeeds without a target. The target is only an optional extra.
                if (target != null) {
                    target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS,
                            slowDur * 20, slowLvl - 1));
                }
                AbilityEffects.tactical(player, target);
                return true;

            case DURABLE:
                int resLvl = config.getInt(type, "resistance-level");
                int resDur = config.getInt(type, "duration");
                // Resistance level converted to a 0-based amplifier for the configured number of
                // seconds.
                player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE,
                        resDur * 20, resLvl - 1));
                AbilityEffects.durable(player);
                return true;

            case HEROIC:
                return summonHeroicGolem(player);

            case SUPERSONIC:
                // The strike happens 4 ticks later, but the activation counts as done now, so the
                // cooldown stays even if the ray hits nothing.
                fireWardenBoom(player);
                return true;

            case COWARDLY:
                // Always succeeds, even when nobody is in range.
                shockwave(player);
                return true;

            case NULLIFIED:
                // Always succeeds, whether or not anyone was nullified.
                nullifyNearby(player);
                return true;

            case PARALYZED:
                if (target == null) { player.sendMessage("§cNo valid target."); return false; }
                // Paralysis only records an end time and stops the target. The listener enforces
                // it through cancelMovementIfParalyzed.
                paralyze(target);
                return true;

            case REPLICATED:
                // Returns false when there is no one to copy or the copied active fails, so the
                // cooldown is refunded then.
                return doReplicate(player);

            case HAUNTED:
                haunted(player);
                return true;

            case ZAPPED:
                zapped(player);
                return true;

            case PIERCING:
                // The abilities below return their own success flag, which decides whether
                // tryActivate keeps the cooldown.
                return piercing(player, target);

            case MACER:
                return macer(player);

            case POISONING:
                return poisoning(player);

            case GAMBLER:
                return gambler(player);

            case INJECTION:
                // Gated by tryActivate, so this only runs when passive-mode is off.
                return injectionActivate(player);

            case ALCHEMY:
                return alchemy(player);

            case SUMMONER:
                return summon(player);

            case MINER:
                return minerActivate(player);

            case WEBBING:
                return webbing(player, target);

            case CLOVER:
                return clover(player);

            case GUM:
                return gum(player, target);

            case GLIDER:
                return glider(player);

            case DEMOLITION:
                return demolition(player);

            case PROTECTION:
                return protectionActivate(player);

            case SWAPPER:
                return swapper(player, target);

            case BULLSEYE:
                return bullseye(player, target);

            case PARACHUTE:
                return parachute(player);

            case MEDIC:
                return medic(player);

            case WIZARD:
                return wizard(player);

            case PALADIN:
                return paladinActivate(player);

            case GHOST_STEP:
                return ghostStep(player);

            case DOMAIN:
                return domain(player, target);

            case TINY:
                return tiny(player);

            // Assigned abilities with no branch (passive-only ones never reach here) fail and get
            // their cooldown refunded.
            default:
                return false;
        }
    }

    // ----------------------------------------------------- attacker hooks

    /** Called when a player damages a living entity — handles melee-conditional
     *  abilities (Unpredictable, Grounded, Assassin, etc). */
    public void onPlayerDealDamage(Player attacker, LivingEntity victim, EntityDamageByEntityEvent event) {
        // Glider: armor-pierce the hit from a thrown sword.
        if (gliderBreachPending && event.isApplicable(EntityDamageEvent.DamageModifier.ARMOR)) {
            // gliderBreachPending is true only while resolveGliderHit's living.damage call runs,
            // so only the thrown-sword hit is changed. The armor modifier is scaled by one minus
            // the breach fraction. For example, with an armor value of -4 and a breach of 0.25 the
            // result is -3, so one more point of damage gets through.
            double armorRed = event.getDamage(EntityDamageEvent.DamageModifier.ARMOR);
            event.setDamage(EntityDamageEvent.DamageModifier.ARMOR,
                armorRed * (1.0 - gliderBreachPercent));
        }

        // Bullseye arrow: scale the hit damage by the configured multiplier.
        if (event.getDamager() instanceof Arrow bArrow
                && bArrow.getPersistentDataContainer().has(
                    new NamespacedKey(plugin, "bullseye_marker"))) {
            // Bullseye arrows carry a marker key. The multiplier scales the whole base damage of
            // the arrow hit, whoever shot it.
            double bMul = config.getDouble(AbilityType.BULLSEYE, "damage-multiplier");
            event.setDamage(event.getDamage() * bMul);
        }

        // Dual Wield axe skill: pierce shields on the pending off-hand hit that a shield blocks.
        if (dualWieldAxePending
                && event.getDamage(EntityDamageEvent.DamageModifier.BLOCKING) < 0
                && victim instanceof Player dwVictim) {
            // Cancel the hit's damage and disable the shield.
            event.setDamage(0);
            // 100 ticks is 5 seconds of shield cooldown, and the hit itself was set to 0 damage
            // above.
            dwVictim.setCooldown(Material.SHIELD, 100);
            AbilityEffects.dualWieldShieldBreak(dwVictim.getLocation());
            // Read back in handleOffhandSwing after its damage call returns, so that a blocked hit
            // costs no durability.
            dualWieldBlockedThisSwing = true;
        }

        // Everything after this depends on the attacker's ability, including a passive borrowed
        // through Replicated.
        AbilityType type = getEffectiveType(attacker);
        if (type == null) return;

        if (type == AbilityType.UNPREDICTABLE) {
            // Unpredictable's bonus hit is gated by its own timer of cooldown length. For example,
            // with a 10 s cooldown the first hit multiplies damage and the next bonus is possible
            // 10 s later.
            long now = System.currentTimeMillis();
            Long at = unpredictableReady.get(attacker.getUniqueId());
            // Uses the whole-second cooldown getter, unlike startCooldown, which uses the
            // fractional one.
            int cdMs = config.getCooldownSeconds(type) * 1000;
            if (at == null || now >= at) {
                double mult = config.getDouble(type, "multiplier");
                event.setDamage(event.getDamage() * mult);
                unpredictableReady.put(attacker.getUniqueId(), now + cdMs);
                AbilityEffects.unpredictableHit(victim.getLocation());
            }
        }

        if (type == AbilityType.GROUNDED) {
            // Bonus when the victim stands higher than the attacker.
            if (attacker.getLocation().getY() + 0.05 < victim.getLocation().getY()) {
                double mult = config.getDouble(type, "multiplier");
                event.setDamage(event.getDamage() * mult);
                AbilityEffects.groundedHit(victim.getLocation());
            }
        }

        if (type == AbilityType.MACER && isMacerActive(attacker)) {
            // Fall distance is read before setFallDistance(0) below clears it, so the Density
            // bonus sees how far the attacker fell.
            float fall = attacker.getFallDistance();
            double dmgMult      = config.getDouble (type, "damage-multiplier");
            boolean densityOn   = config.getInt    (type, "density-enabled") >= 1;
            boolean breachOn    = config.getInt    (type, "breach-enabled")  >= 1;
            boolean windburstOn = config.getInt    (type, "windburst-enabled") >= 1;

            // Base multiplier applies unconditionally.
            double dmg = event.getDamage() * dmgMult;

            // Fall-distance bonus (Density toggle).
            if (densityOn) {
                // For example, base damage 6 with multiplier 1.5 gives 9, and a 4-block fall at 2
                // per block adds 8, for 17.
                double perBlock = config.getDouble(type, "density-per-block");
                dmg += fall * perBlock;
            }
            event.setDamage(dmg);

            // Breach: reduce the armor-only damage pool so armor counts less.
            if (breachOn && event.isApplicable(EntityDamageEvent.DamageModifier.ARMOR)) {
                // breach-percent is treated as 0–100 and clamped into 0–1 before scaling the armor
                // modifier.
                double breach = Math.max(0d, Math.min(1d,
                                   config.getDouble(type, "breach-percent") / 100.0));
                double armorRed = event.getDamage(EntityDamageEvent.DamageModifier.ARMOR);
                event.setDamage(EntityDamageEvent.DamageModifier.ARMOR,
                                armorRed * (1 - breach));
            }

            // Windburst: launch the attacker up + back, away from the target.
            if (windburstOn) {
                // The vector points from victim to attacker, so the launch carries the attacker
                // away from the target.
                Vector dir = attacker.getLocation().toVector()
                             .subtract(victim.getLocation().toVector());
                // If both stand at the same spot the vector cannot be normalized, so the launch
                // becomes a pure upward 1.0.
                if (dir.lengthSquared() < 0.0001) dir = new Vector(0, 0, 0);
                else dir.normalize();
                // Horizontal speed is fixed at 0.6 in the away direction with a fixed 1.0 upward,
                // whatever the fall or damage.
                Vector launch = dir.multiply(0.6).setY(1.0);
                // The velocity is set on the next server tick through the scheduler rather than
                // inside this damage event.
                Bukkit.getScheduler().runTask(plugin, () -> attacker.setVelocity(launch));
                AbilityEffects.macerWindburst(attacker.getLocation());
            }

            AbilityEffects.macerSmash(attacker.getLocation());
            // Clears the fall so the next smash starts its Density bonus from zero.
            attacker.setFallDistance(0f);
            // In duration mode macerHitsRemaining has no entry, so this returns without effect.
            consumeMacerHit(attacker);
        }

        // Poisoning: first melee hit after activation applies the poison.
        if (type == AbilityType.POISONING && poisonArmed.getOrDefault(attacker.getUniqueId(), false)
            && !(victim instanceof Player trustedVictim && isTrustedBy(trustedVictim, attacker))) {
            // The trust check above only spares trusted players; any other living entity consumes
            // the armed poison.
            int pLevel = config.getInt(type, "poison-level");
            int pDur = config.getInt(type, "duration");
            victim.addPotionEffect(new PotionEffect(PotionEffectType.POISON,
                    pDur * 20, pLevel - 1));
            // Disarming happens after the effect is applied, so each activation poisons exactly
            // one hit. A hit on a trusted player leaves it armed.
            poisonArmed.remove(attacker.getUniqueId());
            AbilityEffects.poisoningHit(victim.getLocation());

            if (victim instanceof Player victimPlayer) {
                double dotDamage = config.getDouble(type, "dot-damage");
                double satCost = config.getDouble(type, "saturation-exhaustion");
                // Exhaustion is added only to player victims, adding hunger drain on top of the
                // poison.
                victimPlayer.setExhaustion(victimPlayer.getExhaustion() + (float) satCost);

                // Damage-over-time beyond the Poison effect, ending at half-heart.
                // The task looks the victim up by UUID each second, so it ends cleanly once the
                // victim logs out.
                final UUID victimId = victimPlayer.getUniqueId();
                // First runs after 20 ticks and then every 20. The counter counts seconds, so the
                // task deals its extra damage at most once per configured second of duration.
                new BukkitRunnable() {
                    int ticks = 0;
                    @Override
                    public void run() {
                        ticks++;
                        Player v = Bukkit.getPlayer(victimId);
                        // The task stops when the victim is offline or when the counter passes the
                        // duration.
                        if (v == null || !v.isOnline() || ticks > pDur) { cancel(); return; }
                        if (v.getHealth() <= 0) { cancel(); return; }
                        // Stop at half-heart so player survives.
                        if (v.getHealth() > 1.0) v.damage(dotDamage, attacker);
                    }
                }.runTaskTimer(plugin, 20L, 20L);
            }
        }

        // Gambler: apply armed multiplier to the next hit.
        if (type == AbilityType.GAMBLER) {
            // Both Gambler entries are removed on every hit, so an expired multiplier is thrown
            // away and a valid one is spent on exactly one hit.
            Double armed = gamblerArmedMultiplier.remove(attacker.getUniqueId());
            Long expiry = gamblerArmedExpiry.remove(attacker.getUniqueId());
            // A missing expiry is treated as no deadline. A hit after the deadline deals normal
            // damage.
            if (armed != null && (expiry == null || System.currentTimeMillis() <= expiry)) {
                event.setDamage(event.getDamage() * armed);
                AbilityEffects.gamblerHit(victim.getLocation());
            }
        }

        // Injection: while active, multiply outbound damage.
        if (type == AbilityType.INJECTION && isInjectionActive(attacker)) {
            // Injection raises outgoing damage here and incoming damage in onPlayerTakeDamage,
            // both only while isInjectionActive holds.
            double dealt = config.getDouble(type, "damage-dealt-multiplier");
            event.setDamage(event.getDamage() * dealt);
            AbilityEffects.injectionHit(victim.getLocation());
        }

        // Assassin: flat damage multiplier on every hit.
        if (type == AbilityType.ASSASSIN) {
            // Assassin scales every hit it deals, with no timer or condition.
            double mult = config.getDouble(type, "damage-multiplier");
            event.setDamage(event.getDamage() * mult);
        }

        if (type == AbilityType.LIQUID) {
            // Liquid's bonus applies while the attacker stands in water or lava, the same places
            // tickLiquid boosts movement.
            if (attacker.isInWater() || attacker.isInLava()) {
                double mult = config.getDouble(type, "damage-multiplier");
                event.setDamage(event.getDamage() * mult);
            }
        }

        // Archer's multiplier applies only to projectile-cause damage, so Archer melee hits stay
        // unscaled.
        if (type == AbilityType.ARCHER && event.getCause() == EntityDamageEvent.DamageCause.PROJECTILE) {
            double mult = config.getDouble(type, "damage-multiplier");
            event.setDamage(event.getDamage() * mult);
        }
    }

    /**
     * Either mode can make Macer active: a future timestamp (duration mode) or a positive hit
     * count. An expired timestamp is removed here on read.
     */
    private boolean isMacerActive(Player p) {
        UUID id = p.getUniqueId();
        Long activeUntil = macerActiveUntil.get(id);
        if (activeUntil != null) {
            if (activeUntil > System.currentTimeMillis()) return true;
            macerActiveUntil.remove(id);
        }
        Integer hits = macerHitsRemaining.get(id);
        return hits != null && hits > 0;
    }

    /**
     * A missing count means duration mode, so nothing is consumed.
     */
    private void consumeMacerHit(Player p) {
        UUID id = p.getUniqueId();
        Integer hits = macerHitsRemaining.get(id);
        if (hits == null) return;
        int next = hits - 1;
        // When the last charge is used, the entry is removed and the player is told.
        if (next <= 0) {
            macerHitsRemaining.remove(id);
            p.sendMessage("§7Your mace charge has been used up.");
        } else {
            macerHitsRemaining.put(id, next);
        }
    }

    // --------------------------------------------------- attacker tracking

    /** Recent-hit tracking used by the Breaker armor/weapon damage hooks. */
    public void recordDamager(Player victim, Player attacker) {
        // Both directions are stored with the same time, so item-wear hooks can find the other
        // party from either the victim or the attacker.
        recentDamager.put(victim.getUniqueId(), attacker.getUniqueId());
        recentDamagerTime.put(victim.getUniqueId(), System.currentTimeMillis());
        recentVictim.put(attacker.getUniqueId(), victim.getUniqueId());
        recentVictimTime.put(attacker.getUniqueId(), System.currentTimeMillis());
    }

    /** Returns the last player who damaged this one within the last 500ms, or null. */
    private org.bukkit.entity.Player getRecentDamager(Player victim) {
        // Only hits within 500 ms count, so item damage from later, unrelated sources is not
        // attributed to an old attacker.
        UUID id = recentDamager.get(victim.getUniqueId());
        if (id == null) return null;
        Long t = recentDamagerTime.get(victim.getUniqueId());
        if (t == null || System.currentTimeMillis() - t > 500) return null;
        return Bukkit.getPlayer(id);
    }

    /** Returns the last player this one damaged within the last 500ms, or null. */
    private org.bukkit.entity.Player getRecentVictim(Player attacker) {
        // Mirror of getRecentDamager for the attacker side, with the same 500 ms limit.
        UUID id = recentVictim.get(attacker.getUniqueId());
        if (id == null) return null;
        Long t = recentVictimTime.get(attacker.getUniqueId());
        if (t == null || System.currentTimeMillis() - t > 500) return null;
        return Bukkit.getPlayer(id);
    }

    private boolean isShield(org.bukkit.Material type) {
        return type == org.bukkit.Material.SHIELD;
    }

    private boolean isArmorPiece(org.bukkit.Material type) {
        // Classifies by name suffix, so any material named …_HELMET, …_CHESTPLATE, …_LEGGINGS or
        // …_BOOTS counts as armor.
        String name = type.name();
        return name.endsWith("_HELMET") || name.endsWith("_CHESTPLATE")
            || name.endsWith("_LEGGINGS") || name.endsWith("_BOOTS");
    }

    /** PlayerItemDamageEvent — Bullseye armor wear + Breaker wear boosts. */
    public void onArmorItemDamage(Player itemOwner, PlayerItemDamageEvent event) {
        // This event fires for the item's owner, who may be either the one hit (armor or shield)
        // or the one hitting (weapon).
        org.bukkit.Material type = event.getItem().getType();

        // Bullseye: extra wear to armor while the hit window is open.
        Long bExpiry = bullseyeArmorBonusUntil.get(itemOwner.getUniqueId());
        // Bullseye wear applies only to armor pieces and only inside the 500 ms window set by
        // onBullseyeArrowHit.
        if (bExpiry != null && System.currentTimeMillis() <= bExpiry && isArmorPiece(type)) {
            double mult = config.getDouble(AbilityType.BULLSEYE, "armor-multiplier");
            // Rounds up and never lowers vanilla wear. For example, 1 point with a multiplier of
            // 1.5 becomes 2, and with a multiplier of 0.5 it stays 1.
            int bonus = (int) Math.ceil(event.getDamage() * mult);
            event.setDamage(Math.max(event.getDamage(), bonus));
        }

        // Breaker damage amplification on the victim's armor and shield.
        Player attacker = getRecentDamager(itemOwner);
        if (attacker != null && !attacker.equals(itemOwner)
                && getEffectiveType(attacker) == AbilityType.BREAKER) {
            // Shields use their own multiplier; every other item the victim damages uses the
            // general one.
            double mult = isShield(type)
                    ? config.getDouble(AbilityType.BREAKER, "shield-multiplier")
                    : config.getDouble(AbilityType.BREAKER, "multiplier");
            // For example, 3 points of wear with a multiplier of 2.0 becomes 6.
            int newDamage = (int) Math.ceil(event.getDamage() * mult);
            event.setDamage(Math.max(event.getDamage(), newDamage));
            AbilityEffects.breakerHit(itemOwner.getLocation());
            // Returning here means an item never gets both the Breaker armor boost and the Breaker
            // weapon boost in one event.
            return;
        }

        // Breaker victims wear down the weapons that hit them.
        if (isSwordOrAxe(type)) {
            // Here the item owner is the attacker; a Breaker victim they hit within 500 ms makes
            // their sword or axe wear faster.
            Player victim = getRecentVictim(itemOwner);
            if (victim != null && !victim.equals(itemOwner)
                    && getEffectiveType(victim) == AbilityType.BREAKER) {
                // Uses the same ceil-and-max rule as the armor branch, so weapon wear never drops
                // below vanilla.
                double weaponMult = config.getDouble(AbilityType.BREAKER, "weapon-multiplier");
                int newDamage = (int) Math.ceil(event.getDamage() * weaponMult);
                event.setDamage(Math.max(event.getDamage(), newDamage));
                AbilityEffects.breakerHit(itemOwner.getLocation());
            }
        }
    }

    /** Called when a player takes any damage — handles armor/item-survive abilities. */
    public boolean onPlayerTakeDamage(Player victim, EntityDamageEvent event) {
        // Piercing: weaken the armor reduction while the pierce is active.
        applyPiercingToDamage(victim, event);

        // Parachute: fall damage fully cancelled.
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL && hasFallDamageImmunity(victim)) {
            // Parachute holders lose all fall damage. The method returns true to tell the caller
            // the hit was absorbed.
            event.setCancelled(true);
            return true;
        }

        // Paladin passive: 90% damage reduction while blocking an entity hit.
        if (hasPaladin360Block(victim) && victim.isBlocking() && event instanceof EntityDamageByEntityEvent) {
            // Keeps 10% of the base damage, so a 10-point hit becomes 1. It needs both the Paladin
            // assignment and an active block, and only hits caused by an entity count.
            event.setDamage(event.getDamage() * 0.1);
        }

        // The piercing, parachute and paladin steps above run whatever the victim's assignment;
        // the rest need one.
        AbilityType type = getEffectiveType(victim);
        if (type == null) return false;

        // Injection: increase incoming damage by multiplier while active.
        if (type == AbilityType.INJECTION && isInjectionActive(victim)) {
            // Scales base damage before the Protection and Invulnerable checks below, which see
            // the raised value.
            double taken = config.getDouble(type, "damage-taken-multiplier");
            event.setDamage(event.getDamage() * taken);
        }

        // Protection: ability must be currently active. Each hit taken reduces
        // future incoming damage further (stacks).
        if (type == AbilityType.PROTECTION && getSelfActiveRemainingSeconds(victim) > 0) {
            // merge adds one and returns the new count, so the very first hit already counts as
            // one stack.
            int stacks = protectionStacks.merge(victim.getUniqueId(), 1, Integer::sum);
            double perHit = config.getDouble(type, "reduction-per-hit");
            double cap = config.getDouble(type, "max-reduction");
            // For example, with 0.1 per hit and a 0.5 cap, hits reduce damage by 10%, 20%, 30%,
            // 40%, 50%, and stay at 50% after that.
            double reduction = Math.min(cap, stacks * perHit);
            event.setDamage(event.getDamage() * (1.0 - reduction));
            AbilityEffects.protectionHit(victim);
        }

        if (type == AbilityType.INVULNERABLE) {
            long now = System.currentTimeMillis();
            // Invulnerable runs in waves: a ready hit opens a wave with one charge, that charge
            // absorbs the next hit, and then the cooldown starts.
            Long at = invulnerableReady.get(victim.getUniqueId());
            int cdMs = config.getCooldownSeconds(type) * 1000;
            // Charges left over from an open wave are used before the ready-time is checked, so a
            // wave continues even past the cooldown.
            int charges = invulnerableCharges.getOrDefault(victim.getUniqueId(), 0);

            // Mid-duration: cancel the hit and decrement the remaining charges.
            if (charges > 0) {
                // Each charge cancels one whole hit, and the wave's progress is reported to the
                // victim.
                event.setCancelled(true);
                charges--;
                AbilityEffects.invulnerableTrigger(victim);
                if (charges <= 0) {
                    invulnerableCharges.remove(victim.getUniqueId());
                    // The cooldown starts only when the last charge is used, not when the wave
                    // began.
                    invulnerableReady.put(victim.getUniqueId(), now + cdMs);
                    victim.sendMessage("§bInvulnerable used up - on cooldown!");
                } else {
                    invulnerableCharges.put(victim.getUniqueId(), charges);
                    victim.sendMessage("§bInvulnerable triggered! (" + charges + " hit(s) left)");
                }
                return true;
            }

            // Not in active window: the first hit activates a fresh wave.
            if (at == null || now >= at) {
                // The hit that opens a wave is cancelled as well, so one wave absorbs two hits in
                // total before the cooldown.
                event.setCancelled(true);
                invulnerableCharges.put(victim.getUniqueId(), 1);
                AbilityEffects.invulnerableTrigger(victim);
                victim.sendMessage("§bInvulnerable triggered! (1 hit left)");
                return true;
            }
        }

        if (type == AbilityType.IMMORTAL) {
            // Uses the final damage after armor and effects to decide whether this hit would kill.
            double finalDamage = event.getFinalDamage();
            // The save triggers only on a hit that would take health to zero or below, not on
            // earlier hits.
            if (victim.getHealth() - finalDamage <= 0) {
                long now = System.currentTimeMillis();
                Long at = immortalReady.get(victim.getUniqueId());
                int cdMs = config.getCooldownSeconds(type) * 1000;
                // Outside the cooldown the hit is lethal as normal and this returns false.
                if (at == null || now >= at) {
                    event.setCancelled(true);
                    // Sets health to 1 point (half a heart), or the max if the max is lower.
                    victim.setHealth(Math.min(1.0, victim.getAttribute(
                            Attribute.MAX_HEALTH).getValue()));
                    // Regeneration II for 900 ticks (45 s), Fire Resistance for 800 ticks (40 s),
                    // and Absorption II for 100 ticks (5 s), all without particles or icons.
                    victim.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 900, 1, false, false));
                    victim.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 800, 0, false, false));
                    victim.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 100, 1, false, false));
                    AbilityEffects.immortal(victim);
                    immortalReady.put(victim.getUniqueId(), now + cdMs);
                    // The message shows whole minutes by integer division, so a 90 s cooldown is
                    // shown as 1m.
                    victim.sendMessage("§6Immortal saved you! On cooldown " + (cdMs / 60000) + "m.");
                    return true;
                }
            }
        }
        // False tells the caller the hit went ahead, even if its damage was changed above.
        return false;
    }

    // ---------------------------------------------------- movement gates

    public boolean cancelMovementIfParalyzed(Player player) {
        // The caller cancels the move when this is true; nothing here moves the player.
        return isParalyzed(player);
    }

    // ---------------------------------------------------- passive tick hooks

    public void tickAssassin(Player player) {
        AbilityType type = getEffectiveType(player);
        java.util.UUID id = player.getUniqueId();

        // Only touch the attribute on state transitions.
        if (type != AbilityType.ASSASSIN) {
            // remove returns true only if the boost had been applied, so the attribute is reset
            // once, on the change away from Assassin.
            if (assassinApplied.remove(id)) {
                org.bukkit.attribute.AttributeInstance attr =
                        player.getAttribute(org.bukkit.attribute.Attribute.ATTACK_SPEED);
                // Resets to a fixed 4.0 rather than to a remembered earlier value.
                if (attr != null) attr.setBaseValue(4.0);
            }
            return;
        }
        // The attribute is set once, on the change to Assassin.
        if (assassinApplied.contains(id)) return;

        double mult = config.getDouble(type, "attack-speed-multiplier");
        org.bukkit.attribute.AttributeInstance attr =
                player.getAttribute(org.bukkit.attribute.Attribute.ATTACK_SPEED);
        // Multiplies the normal base of 4.0, not the current one, which a restart may find already
        // boosted. For example, 4.0 × 1.5 gives 6.0 attacks per second.
        if (attr != null) attr.setBaseValue(4.0 * mult);
        assassinApplied.add(id);
    }

    public void tickLiquid(Player player) {
        AbilityType type = getEffectiveType(player);
        if (type != AbilityType.LIQUID) return;
        // The configured level is converted to an amplifier below by subtracting one.
        int level = config.getInt(type, "dolphins-grace-level");

        // Dolphin's Grace: re-applied for 5s whenever it has run out.
        if (!player.hasPotionEffect(PotionEffectType.DOLPHINS_GRACE)) {
            // A 100-tick (5 s) effect is re-added whenever it has run out, so Liquid keeps
            // Dolphin's Grace on at all times.
            player.addPotionEffect(new PotionEffect(PotionEffectType.DOLPHINS_GRACE,
                    100, level - 1, false, false));
        }

        // The lava boost works on the velocity the player already has, changing only X and Z and
        // keeping vertical motion.
        if (player.isInLava()) {
            double boost = config.getDouble(type, "strider-boost");
            org.bukkit.util.Vector vel = player.getVelocity();
            org.bukkit.util.Vector horiz = new org.bukkit.util.Vector(vel.getX(), 0, vel.getZ());
            // 0.0004 is 0.02 squared. Horizontal speed above 0.02 blocks per tick counts as the
            // player moving on their own.
            if (horiz.lengthSquared() > 0.0004) {
                // Scales only the horizontal part. For example, 0.1 blocks per tick with a boost
                // of 3 becomes 0.3.
                org.bukkit.util.Vector boosted = horiz.multiply(boost);
                player.setVelocity(new org.bukkit.util.Vector(
                        boosted.getX(), vel.getY(), boosted.getZ()));
            } else {
                // Player issued zero input: nudge them forward along their look
                // direction so they actually move on lava.
                org.bukkit.util.Vector look = player.getLocation().getDirection();
                // The look direction is flattened to the horizontal plane; looking straight up or
                // down leaves almost nothing to push with.
                org.bukkit.util.Vector nudge = new org.bukkit.util.Vector(look.getX(), 0, look.getZ());
                if (nudge.lengthSquared() > 0.0001) {
                    // Sets a horizontal speed of 0.05 × boost in the look direction. For example,
                    // a boost of 3 gives 0.15 blocks per tick.
                    nudge.normalize().multiply(0.05 * boost);
                    player.setVelocity(new org.bukkit.util.Vector(
                            nudge.getX(), vel.getY(), nudge.getZ()));
                }
            }
        }
    }

    /** Invisibility doesn't hide the hand/offhand/armor an entity shows.
     *  Delivered as per-viewer equipment packets so other players see the
     *  wearer's real gear flip to AIR without affecting self-view. We track
     *  which players we've modified and restore as soon as the invisibility
     *  goes away. */
    private final java.util.Set<UUID> hiddenEquipmentPlayers =
            java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** EquipmentSlot list we hide. */
    private static final org.bukkit.inventory.EquipmentSlot[] EQUIPMENT_SLOTS = {
        org.bukkit.inventory.EquipmentSlot.HAND,
        org.bukkit.inventory.EquipmentSlot.OFF_HAND,
        org.bukkit.inventory.EquipmentSlot.HEAD,
        org.bukkit.inventory.EquipmentSlot.CHEST,
        org.bukkit.inventory.EquipmentSlot.LEGS,
        org.bukkit.inventory.EquipmentSlot.FEET,
    };

    /**
     * Sends each other online player a fake AIR item for every tracked slot. The wearer's real
     * inventory never changes.
     */
    private void hideEquipmentFromOthers(Player wearer) {
        org.bukkit.inventory.ItemStack air = new org.bukkit.inventory.ItemStack(Material.AIR);
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            // The wearer is skipped, so they still see their own items.
            if (viewer.equals(wearer)) continue;
            for (org.bukkit.inventory.EquipmentSlot slot : EQUIPMENT_SLOTS) {
                // These are one-off packets, so the tick methods send them again each time they
                // run while hiding is active.
                viewer.sendEquipmentChange(wearer, slot, air);
            }
        }
        // Suppress the fire overlay so a burning invisible player isn't revealed.
        wearer.setVisualFire(net.kyori.adventure.util.TriState.FALSE);
    }

    /**
     * Sends the real items back so other players see the gear again.
     */
    private void restoreEquipmentToOthers(Player wearer) {
        org.bukkit.inventory.PlayerInventory inv = wearer.getInventory();
        // Builds the real item for each slot, with AIR for empty armor slots so the packet covers
        // every slot.
        java.util.Map<org.bukkit.inventory.EquipmentSlot, org.bukkit.inventory.ItemStack> real =
                new java.util.EnumMap<>(org.bukkit.inventory.EquipmentSlot.class);
        real.put(org.bukkit.inventory.EquipmentSlot.HAND,
                inv.getItemInMainHand());
        real.put(org.bukkit.inventory.EquipmentSlot.OFF_HAND,
                inv.getItemInOffHand());
        real.put(org.bukkit.inventory.EquipmentSlot.HEAD,
                inv.getHelmet() != null ? inv.getHelmet() : new org.bukkit.inventory.ItemStack(Material.AIR));
        real.put(org.bukkit.inventory.EquipmentSlot.CHEST,
                inv.getChestplate() != null ? inv.getChestplate() : new org.bukkit.inventory.ItemStack(Material.AIR));
        real.put(org.bukkit.inventory.EquipmentSlot.LEGS,
                inv.getLeggings() != null ? inv.getLeggings() : new org.bukkit.inventory.ItemStack(Material.AIR));
        real.put(org.bukkit.inventory.EquipmentSlot.FEET,
                inv.getBoots() != null ? inv.getBoots() : new org.bukkit.inventory.ItemStack(Material.AIR));
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            if (viewer.equals(wearer)) continue;
            // Sends all six slots in one equipment-change call per viewer.
            viewer.sendEquipmentChange(wearer, real);
        }
        // NOT_SET gives the fire overlay back to the game instead of forcing it on or off.
        wearer.setVisualFire(net.kyori.adventure.util.TriState.NOT_SET);
    }

    /** Players whose equipment is currently hidden by Ghost Step. */
    private final java.util.Set<java.util.UUID> manualHideActive = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public void tickHiddenEquipment(Player player) {
        // Runs every tick for each player and only sends packets when they are still hidden or
        // when hiding ends.
        UUID id = player.getUniqueId();
        // Manual flips (Ghost Step) own the equipment hide while active; this
        // passive loop steps aside so it doesn't conflict.
        if (manualHideActive.contains(id)) return;

        // Only Haunted holders with a live marker and actual Invisibility are hidden; other
        // sources of invisibility are ignored.
        AbilityType type = abilities.get(id);
        // Only players we know we can gate on the explicit hidden-until
        // marker (Haunted) get equipment hidden by this passive loop.
        boolean shouldHide = type == AbilityType.HAUNTED
                && hauntedInvisUntil.containsKey(id)
                && player.hasPotionEffect(PotionEffectType.INVISIBILITY);

        // While hidden, packets are sent again each tick, which also covers viewers who arrive
        // after the hiding began.
        if (shouldHide) {
            hideEquipmentFromOthers(player);
            hiddenEquipmentPlayers.add(id);
        } else if (hiddenEquipmentPlayers.remove(id)) {
            // Restores gear once, on the tick after the Haunted conditions stop holding.
            restoreEquipmentToOthers(player);
        }
    }

    /** Clears fire ticks only for invisibility we own (Haunted or Ghost Step
     *  hide), so other sources of invisibility are left alone. */
    public void tickInvisFireSuppress(Player player) {
        UUID id = player.getUniqueId();
        // Treats invisibility as owned here only when Haunted marked it or Ghost Step's manual
        // hiding is on.
        boolean ourInvis = hauntedInvisUntil.containsKey(id) || manualHideActive.contains(id);
        // Fire ticks are zeroed so a player hidden here is not revealed by burning.
        if (ourInvis && player.getFireTicks() > 0) {
            player.setFireTicks(0);
        }
    }

    /** Berserk: adds whatever amplifier is needed to bring the player's
     *  Strength up by {@code bonus-levels} whenever their health is at or
     *  below {@code threshold-hearts}. Remembers the player's original
     *  Strength so we can restore it when nullification occurs or the
     *  player no longer holds Berserk. */
    public void tickBerserk(Player player) {
        AbilityType type = AbilityType.BERSERK;
        boolean holds = getEffectiveType(player) == type;
        if (!holds && !berserkBoosted.getOrDefault(player.getUniqueId(), false)) return;

        double thresholdHearts = config.getDouble(type, "threshold-hearts");
        int bonusLevels = config.getInt(type, "bonus-levels");
        java.util.UUID id = player.getUniqueId();
        // Config is in hearts and health in half-hearts, so 3 threshold hearts means boosting at 6
        // health or less.
        boolean shouldBoost = player.getHealth() <= thresholdHearts * 2.0;
        // Tracks whether the Strength currently applied was set by Berserk.
        boolean currentlyBoosted = berserkBoosted.getOrDefault(id, false);

        // Nullification or a lost Berserk: restore the player's pre-berserk Strength amplifier
        // (or remove Strength entirely if they didn't have it before).
        if (isNullified(player) || !holds) {
            // Only a player who is boosted has anything to undo; otherwise nullification just
            // skips the rest of the tick.
            if (currentlyBoosted) {
                Integer base = berserkBaseAmplifier.remove(id);
                // -1 marks that the player had no Strength before, so Strength is removed instead
                // of restored.
                if (base != null && base >= 0) {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH,
                            Integer.MAX_VALUE, base, false, false));
                } else {
                    player.removePotionEffect(PotionEffectType.STRENGTH);
                }
                berserkBoosted.put(id, false);
            }
            return;
        }

        // Checked each tick so that Strength removed while boosted is noticed and applied again.
        boolean hasStrength = player.hasPotionEffect(PotionEffectType.STRENGTH);

        // Applies the boost when first crossing the threshold, and again if the Berserk Strength
        // disappeared while still boosted.
        if (shouldBoost && (!currentlyBoosted || !hasStrength)) {
            // Snapshot what Strength they actually have (or -1 if none).
            PotionEffect existing = hasStrength
                    ? player.getPotionEffect(PotionEffectType.STRENGTH) : null;
            // Captures the player's own Strength, or -1 if none, to add to and to restore later.
            int existingAmp = existing != null ? existing.getAmplifier() : -1;
            // Bonus levels ADDED on top, so existing Strength II + 2 becomes IV,
            // while no existing becomes vanilla Strength level (bonus-levels).
            int newAmp = existingAmp + bonusLevels;
            // Integer.MAX_VALUE ticks keeps the effect until this method removes or replaces it.
            player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH,
                    Integer.MAX_VALUE, newAmp, false, false));
            if (!currentlyBoosted) {
                // The activation call is made only on the change into the boosted state, not when
                // Strength is applied again.
                AbilityEffects.berserkActivate(player);
            }
            berserkBoosted.put(id, true);
            // The snapshot is taken on each reapply. After Strength is lost mid-boost the stored
            // base becomes -1.
            berserkBaseAmplifier.put(id, existingAmp);
            AbilityEffects.berserkPulse(player);
        } else if (!shouldBoost && currentlyBoosted) {
            // Health recovered above threshold; drop the boost.
            player.removePotionEffect(PotionEffectType.STRENGTH);
            // Both Berserk flags are cleared here, so the next drop below the threshold starts
            // again with a fresh snapshot.
            berserkBoosted.put(id, false);
            berserkBaseAmplifier.remove(id);
        } else if (shouldBoost) {
            // Still boosted — just pulse the aura for cosmetic feedback.
            AbilityEffects.berserkPulse(player);
        }
    }

    public void tickHeroic(Player player) {
        // Only Heroic holders get the effect; other players are not touched.
        AbilityType type = abilities.get(player.getUniqueId());
        if (type != AbilityType.HEROIC) return;
        if (!player.hasPotionEffect(PotionEffectType.HERO_OF_THE_VILLAGE)) {
            // A 100-tick effect at amplifier 0, added again only once it has run out, so it stays
            // on.
            player.addPotionEffect(new PotionEffect(PotionEffectType.HERO_OF_THE_VILLAGE, 100, 0));
        }
    }

    // ------------------------------------------------------- HEROIC active

    private boolean summonHeroicGolem(Player player) {
        // Reached through activate, so tryActivate has already checked nullification and the
        // cooldown, and stamped the cooldown.
        AbilityType type = AbilityType.HEROIC;

        double mult = config.getDouble(type, "golem-health-multiplier");
        double scaleM = config.getDouble(type, "golem-scale");
        // The golem is spawned as an IronGolem so player-created and target can be set.
        org.bukkit.entity.IronGolem golem =
                player.getWorld().spawn(player.getLocation(), org.bukkit.entity.IronGolem.class);
        // The golem is flagged as player-created.
        golem.setPlayerCreated(true);
        // Reads the golem's default max health before scaling. For example, 100 with a multiplier
        // of 1.5 sets both max and current health to 150.
        double base = golem.getAttribute(Attribute.MAX_HEALTH).getValue();
        golem.getAttribute(Attribute.MAX_HEALTH).setBaseValue(base * mult);
        golem.setHealth(base * mult);

        // Scale the golem by the configured multiplier.
        org.bukkit.attribute.AttributeInstance scaleAttr =
                golem.getAttribute(org.bukkit.attribute.Attribute.SCALE);
        // SCALE can be missing on some entities; the guard skips scaling then.
        if (scaleAttr != null) scaleAttr.setBaseValue(scaleM);

        // Pin the golem's attack damage.
        org.bukkit.attribute.AttributeInstance damageAttr =
                golem.getAttribute(org.bukkit.attribute.Attribute.ATTACK_DAMAGE);
        // Attack damage is fixed at 7.0 regardless of the health multiplier.
        if (damageAttr != null) damageAttr.setBaseValue(7.0);

        // Aggro the golem on the activator's current target, and keep the
        // target pinned while the golem and target remain valid.
        Player tgt = getTarget(player);
        // Without a valid target the golem is spawned with no target and no tracking task.
        if (tgt != null) {
            final UUID ownerId = player.getUniqueId();
            final UUID targetId = tgt.getUniqueId();
            golem.setTarget(tgt);
            // A repeating task every 10 ticks keeps aiming the golem at the original target
            // whenever it has lost its target.
            Bukkit.getScheduler().runTaskTimer(plugin, task -> {
                // The task ends when the golem dies or is removed.
                if (golem.isDead() || !golem.isValid()) { task.cancel(); return; }
                Player currentTgt = Bukkit.getPlayer(targetId);
                Player owner = Bukkit.getPlayer(ownerId);
                // The task also ends when the target goes offline, the owner goes offline, or the
                // owner now trusts the target.
                if (currentTgt == null || !currentTgt.isOnline()
                        || owner == null || isTrustedBy(currentTgt, owner)) {
                    task.cancel();
                    return;
                }
                // The target is set again only when the golem has none, so it may keep attacking
                // something else it picked.
                if (golem.getTarget() == null) golem.setTarget(currentTgt);
            }, 10L, 10L);
        }
        AbilityEffects.heroicSummon(player.getLocation());
        return true;
    }

    public void tickFortified(Player player) {
        AbilityType type = abilities.get(player.getUniqueId());
        // Only Fortified holders run the shield check.
        if (type != AbilityType.FORTIFIED) return;
        ItemStack offhand = player.getInventory().getItemInOffHand();
        // Without a shield in the off hand the previous value is not updated, so putting a
        // disabled shield back in hand can count as a new disable.
        if (offhand == null || offhand.getType() != Material.SHIELD) return;
        // Remaining shield cooldown in ticks; 0 means the shield is usable.
        int current = player.getCooldown(Material.SHIELD);
        int last = lastShieldCooldown.getOrDefault(player.getUniqueId(), 0);
        // The value is stored on every call, so a shield going from usable to disabled is caught
        // on exactly one tick.
        lastShieldCooldown.put(player.getUniqueId(), current);
        // For example, last 0 and current 100 triggers; on the next tick last is 100, so it does
        // not trigger again.
        if (current > 0 && last == 0) {
            // Shield was just disabled: honor the Fortified ability cooldown.
            long now = System.currentTimeMillis();
            Long at = fortifiedReady.get(player.getUniqueId());
            int cdMs = config.getCooldownSeconds(type) * 1000;
            // The resistance is granted at most once per Fortified cooldown, however often the
            // shield is disabled.
            if (at == null || now >= at) {
                int level = config.getInt(type, "resistance-level");
                int durationSeconds = config.getInt(type, "duration");
                player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE,
                        durationSeconds * 20, level - 1));
                AbilityEffects.fortifiedTrigger(player);
                fortifiedReady.put(player.getUniqueId(), now + cdMs);
            }
        }
    }

    /** Clears the Haunted invisibility once its expiry elapses. */
    public void tickHaunted(Player player) {
        // Only players with a Haunted marker are checked.
        Long until = hauntedInvisUntil.get(player.getUniqueId());
        if (until == null) return;
        if (System.currentTimeMillis() >= until) {
            // When the marker's time is up, Invisibility is removed and the marker dropped, so
            // tickHiddenEquipment restores gear on its next run.
            player.removePotionEffect(PotionEffectType.INVISIBILITY);
            hauntedInvisUntil.remove(player.getUniqueId());
        }
    }

    // ------------------------------------------------------ internal utilities

    private void randomizeHotbar(Player target) {
        // Slots 0–8 are the hotbar. Empty slots are shuffled too, so items can end up in different
        // positions with gaps moved.
        PlayerInventory inv = target.getInventory();
        ItemStack[] hotbar = new ItemStack[9];
        for (int i = 0; i < 9; i++) hotbar[i] = inv.getItem(i);
        List<ItemStack> list = new ArrayList<>(Arrays.asList(hotbar));
        // Shuffled with the default random source, then written back slot by slot.
        Collections.shuffle(list);
        for (int i = 0; i < 9; i++) inv.setItem(i, list.get(i));
    }

    /**
     * Raises the base max health now and schedules the reverse after durationTicks. For example,
     * 20 + 8 = 28, and later max(20, 28 - 8) = 20.
     */
    private void addMaxHealth(Player player, double amount, int durationTicks) {
        Attribute attr = Attribute.MAX_HEALTH;
        double base = player.getAttribute(attr).getBaseValue();
        player.getAttribute(attr).setBaseValue(base + amount);
        // Current health rises by the same amount but never above the new maximum.
        player.setHealth(Math.min(player.getHealth() + amount,
                player.getAttribute(attr).getValue()));
        restoreLater(player, () -> {
            if (player.isOnline()) {
                double cur = player.getAttribute(attr).getBaseValue();
                // The later reduction never goes below 20.0, the normal player maximum.
                player.getAttribute(attr).setBaseValue(Math.max(20.0, cur - amount));
                // Health above the reduced maximum is lowered to it.
                if (player.getHealth() > player.getAttribute(attr).getValue()) {
                    player.setHealth(player.getAttribute(attr).getValue());
                }
            }
        }, durationTicks);
    }

    /** Runs the undo step after the given ticks, unless runPendingRestores ran it first. */
    private void restoreLater(Player player, Runnable restore, long ticks) {
        List<Runnable> pending = pendingRestores.computeIfAbsent(player.getUniqueId(),
                k -> new java.util.concurrent.CopyOnWriteArrayList<>());
        pending.add(restore);
        Bukkit.getScheduler().runTaskLater(plugin, () -> { if (pending.remove(restore)) restore.run(); }, ticks);
    }

    /** Runs at once the undo steps still waiting for a player who leaves or a server that stops. */
    public void runPendingRestores(Player player) {
        List<Runnable> pending = pendingRestores.getOrDefault(player.getUniqueId(), List.of());
        for (Runnable restore : pending) if (pending.remove(restore)) restore.run();
    }

    private void fireWardenBoom(Player player) {
        AbilityType type = AbilityType.SUPERSONIC;
        double damageHearts = config.getDouble(type, "damage-hearts");
        double range = config.getDouble(type, "range");

        // Short charge-up then a line-damage strike.
        Location origin = player.getEyeLocation();
        // Origin and direction are fixed when the ability is cast, so turning during the 4-tick
        // delay does not change the aim.
        Vector dir = origin.getDirection().normalize();
        AbilityEffects.supersonicCharge(origin);

        // The strike runs 4 ticks after the charge effect.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            AbilityEffects.supersonicBoom(origin, dir);
            // Ray size 0.5 makes the beam half a block thick. Only the first living entity along
            // it, other than the caster, is hit; trust is not checked here.
            var hit = player.getWorld().rayTraceEntities(origin, dir, range, 0.5,
                    e -> e instanceof LivingEntity && !e.equals(player));
            if (hit != null && hit.getHitEntity() instanceof LivingEntity target) {
                // Converts hearts to health points and credits the caster as the damager.
                target.damage(damageHearts * 2, player);
                // Pushes the victim along the beam at 1.5 with a small 0.3 lift.
                target.setVelocity(dir.clone().multiply(1.5).setY(0.3));
            }
        }, 4L);
    }

    private void shockwave(Player player) {
        AbilityType type = AbilityType.COWARDLY;
        double damageHearts = config.getDouble(type, "damage-hearts");
        double knockback = config.getDouble(type, "knockback");
        double radius = config.getDouble(type, "radius");

        // Sphere query around the caster; only players are damaged and pushed, and trusted players
        // are skipped.
        for (LivingEntity e : player.getWorld().getNearbyLivingEntities(player.getLocation(), radius)) {
            if (e instanceof Player target && !target.equals(player) && !isTrustedBy(target, player)) {
                e.damage(damageHearts * 2, player);
                // Pushes each victim directly away from the caster's position.
                Vector dir = e.getLocation().toVector().subtract(player.getLocation().toVector())
                        .normalize();
                // Scales the push by knockback and replaces its vertical part with 0.4.
                e.setVelocity(dir.multiply(knockback).setY(0.4));
            }
        }
        AbilityEffects.cowardly(player);
    }

    private void nullifyNearby(Player player) {
        AbilityType type = AbilityType.NULLIFIED;
        int duration = config.getInt(type, "duration");
        double radius = config.getDouble(type, "radius");
        // All targets share one end time, computed once before the loop.
        long until = System.currentTimeMillis() + duration * 1000L;

        for (LivingEntity e : player.getWorld().getNearbyLivingEntities(player.getLocation(), radius)) {
            // Only untrusted players other than the caster are nullified; mobs are ignored.
            if (!(e instanceof Player target) || target.equals(player) || isTrustedBy(target, player)) continue;
            // A later nullify overwrites an earlier one, even a longer one.
            nullifiedUntil.put(target.getUniqueId(), until);
            // Extend ability cooldown too, so a player who just used their
            // ability still has to wait the extra seconds of nullification.
            Long existing = cooldownExpiry.get(target.getUniqueId());
            // Only a running cooldown is extended. For example, 5 s left plus a 10 s nullify gives
            // 15 s left; a player with no cooldown gets none added.
            if (existing != null && existing > System.currentTimeMillis()) {
                cooldownExpiry.put(target.getUniqueId(), existing + duration * 1000L);
            }
            target.sendMessage("§5Your ability has been nullified for " + duration + " seconds!");
        }
        AbilityEffects.nullified(player);
    }

    private void paralyze(Player target) {
        int duration = config.getInt(AbilityType.PARALYZED, "duration");
        // Stores when the paralysis ends, converting seconds to ms.
        paralyzedUntil.put(target.getUniqueId(), System.currentTimeMillis() + duration * 1000L);
        // Stops current motion so the target does not keep drifting while movement is being
        // cancelled.
        target.setVelocity(new Vector(0, 0, 0));
        AbilityEffects.paralyzed(target);
        target.sendMessage("§cYou are paralyzed!");
    }

    private void haunted(Player player) {
        AbilityType type = AbilityType.HAUNTED;
        int blindDur = config.getInt(type, "blindness-duration");
        int invDur = config.getInt(type, "invis-duration");
        double radius = config.getDouble(type, "radius");

        for (LivingEntity e : player.getWorld().getNearbyLivingEntities(player.getLocation(), radius)) {
            // The caster, non-players and trusted players are skipped.
            if (e.equals(player) || !(e instanceof Player target) || isTrustedBy(target, player)) continue;
            // Blindness at amplifier 0 for the configured seconds.
            target.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, blindDur * 20, 0));
            AbilityEffects.hauntedVictim(target);
        }

        // The caster's Invisibility runs for invis-duration seconds in ticks, matching the end
        // time stored just below.
        player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, invDur * 20, 0));
        // Stamp an explicit expiry so the tick scheduler can clear the
        // effect deterministically.
        hauntedInvisUntil.put(player.getUniqueId(), System.currentTimeMillis() + invDur * 1000L);
        // The marker is already set, so equipment hiding can start on the next tick.
        AbilityEffects.hauntedSelf(player);
    }

    private void zapped(Player player) {
        AbilityType type = AbilityType.ZAPPED;
        // Each strike is scheduled separately and chooses its own target when it runs.
        int strikes = config.getInt(type, "strikes");
        double damageHearts = config.getDouble(type, "damage-hearts");
        int delay = config.getInt(type, "delay-ticks");
        double radius = config.getDouble(type, "radius");

        // Strike i runs i × delay ticks later. For example, 3 strikes with a delay of 10 run at
        // ticks 0, 10 and 20.
        for (int i = 0; i < strikes; i++) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                List<Player> players = new ArrayList<>();
                // A cube around where the caster stands when the strike fires, not where they
                // stood when casting.
                for (Entity e : player.getWorld().getNearbyEntities(player.getLocation(),
                        radius, radius, radius)) {
                    if (e instanceof Player p && !p.equals(player) && !isTrustedBy(p, player)) {
                        players.add(p);
                    }
                }
                // A strike with nobody in range does nothing; the activation has already counted.
                if (players.isEmpty()) return;
                // One random eligible player per strike, so the same player can be hit several
                // times.
                Player target = players.get(new java.util.Random().nextInt(players.size()));
                Location strikeLoc = target.getLocation();
                // The lightning is only visual; the damage comes from the loop below.
                player.getWorld().strikeLightningEffect(strikeLoc);
                AbilityEffects.zappedStrike(strikeLoc);

                // Small radius damage around each strike, excluding the
                // activator so they can't self-kill and sparing trusted players.
                for (LivingEntity e : player.getWorld().getNearbyLivingEntities(strikeLoc, 2.0)) {
                    // The caster is never damaged by their own strikes.
                    if (e.equals(player)) continue;
                    if (e instanceof Player p && isTrustedBy(p, player)) continue;
                    // Hits every living entity within 2 blocks of the strike, mobs included,
                    // except the caster and trusted players.
                    e.damage(damageHearts * 2, player);
                }
            }, i * delay);
        }
    }

    /** Piercing: fully disable or weaken (downgrade-percent) the target's armor. */
    private boolean piercing(Player player, Player target) {
        if (target == null) { player.sendMessage("§cNo valid target."); return false; }
        AbilityType type = AbilityType.PIERCING;
        int duration = config.getInt(type, "duration");
        int full = config.getInt(type, "full-disable");
        double percent = config.getDouble(type, "downgrade-percent");
        // full-disable takes priority. Otherwise the percent is clamped, for example 40 → 0.4 and
        // 150 → 1.0.
        double reduce = full >= 1 ? 1.0 : Math.max(0.0, Math.min(1.0, percent / 100.0));

        // A new pierce replaces any earlier one on the same target.
        piercedUntil.put(target.getUniqueId(), System.currentTimeMillis() + duration * 1000L);
        piercedPercent.put(target.getUniqueId(), reduce);
        AbilityEffects.piercingCast(player);
        AbilityEffects.piercingHit(target);
        if (full >= 1) {
            target.sendMessage("§cYour armor has been disabled for " + duration + " seconds!");
        } else {
            target.sendMessage("§cYour armor has been weakened for " + duration + " seconds!");
        }
        return true;
    }

    /** Glider: throws the held sword as a trident in the player's facing
     *  direction. The hit applies configured armor breach, then the sword
     *  returns to the player. */
    private boolean glider(Player player) {
        AbilityType type = AbilityType.GLIDER;
        org.bukkit.inventory.ItemStack held = player.getInventory().getItemInMainHand();
        // Requires a …_SWORD in the main hand; otherwise activation fails and the cooldown is
        // refunded.
        if (held.getType() == Material.AIR || !held.getType().name().endsWith("_SWORD")) {
            player.sendMessage("§cYou need to be holding a sword to use Glider.");
            return false;
        }
        double speed = config.getDouble(type, "throw-speed");
        // The sword is cloned before the hand is cleared, so the trident and the returned item
        // carry its enchantments and damage.
        org.bukkit.inventory.ItemStack sword = held.clone();
        // The sword leaves the hand while it flies and comes back only through resolveGliderHit.
        player.getInventory().setItemInMainHand(null);

        Location spawn = player.getEyeLocation();
        // The sword flies as a trident entity carrying the sword item.
        org.bukkit.entity.Trident trident =
                player.getWorld().spawn(spawn, org.bukkit.entity.Trident.class);
        // The trident carries the sword item, so it looks like the sword while flying.
        trident.setItem(sword);
        trident.setShooter(player);
        // The eye direction is a unit vector, so speed is the launch velocity in blocks per tick.
        trident.setVelocity(spawn.getDirection().multiply(speed));
        // Prevent vanilla from also granting the item on land — we handle return ourselves.
        trident.setPickupStatus(org.bukkit.entity.AbstractArrow.PickupStatus.DISALLOWED);
        // Keyed by the trident's UUID so the projectile-hit listener can recognise it with
        // isGliderProjectile.
        gliderOwner.put(trident.getUniqueId(), player.getUniqueId());
        gliderSword.put(trident.getUniqueId(), sword);
        AbilityEffects.gliderCast(player);
        return true;
    }

    public boolean isGliderProjectile(java.util.UUID id) { return gliderOwner.containsKey(id); }

    /** Called when a glider trident lands. Applies speed/sharpness-scaled
     *  damage to whoever it hit and returns the sword to the owner. */
    public void resolveGliderHit(org.bukkit.entity.Projectile projectile, org.bukkit.entity.Entity hitEntity) {
        java.util.UUID id = projectile.getUniqueId();
        // Both entries are removed first, so a second hit event for the same trident finds no
        // owner and returns.
        UUID ownerId = gliderOwner.remove(id);
        org.bukkit.inventory.ItemStack sword = gliderSword.remove(id);
        // An untracked projectile is ignored.
        if (ownerId == null) return;
        // The owner may be offline; then no damage is dealt and the sword is not returned.
        Player owner = Bukkit.getPlayer(ownerId);

        // Damage scaling: damage = speed * multiplier * 3, plus Sharpness bonus.
        AbilityType type = AbilityType.GLIDER;
        double multiplier = config.getDouble(type, "damage-multiplier");
        // Speed is taken at impact, not at launch.
        double speed = projectile.getVelocity().length();
        if (hitEntity instanceof LivingEntity living && owner != null) {
            // The owner and players the owner trusts are not damaged, but the sword is still
            // returned.
            boolean trustSkip = living instanceof Player p
                && (p.equals(owner) || isTrustedBy(p, owner));
            if (!trustSkip) {
                // For example, speed 2.0 × multiplier 1.5 × 3 = 9, plus Sharpness III × 1.25 =
                // 3.75, for 12.75.
                double dmg = speed * multiplier * 3.0;
                int sharpness = sword != null
                    ? sword.getEnchantmentLevel(org.bukkit.enchantments.Enchantment.SHARPNESS) : 0;
                dmg += sharpness * 1.25;
                // Apply armor breach to the sword throw.
                gliderBreachPercent = Math.max(0.0, Math.min(1.0,
                        config.getDouble(type, "breach-percent") / 100.0));
                // The breach fraction and flag are set just before the damage call, and
                // onPlayerDealDamage reads them during it to scale armor.
                gliderBreachPending = true;
                living.damage(dmg, owner);
                // Cleared straight after, so later unrelated hits are not breached.
                gliderBreachPending = false;
                AbilityEffects.gliderHit(living.getLocation());
            }
        }

        // Return the sword to the online owner; fall back to a world drop if
        // the inventory is full.
        if (owner != null && sword != null) {
            // addItem returns whatever did not fit; those items are dropped at the owner's feet.
            java.util.Map<Integer, org.bukkit.inventory.ItemStack> over =
                owner.getInventory().addItem(sword);
            for (org.bukkit.inventory.ItemStack left : over.values()) {
                owner.getWorld().dropItemNaturally(owner.getLocation(), left);
            }
        }
        // The trident entity is always removed, whether or not it dealt damage.
        projectile.remove();
    }

    /** Demolition: throws a live TNT minecart that explodes after the
     *  configured fuse. The thrower is recorded so the explosion can be
     *  attributed to them. */
    private boolean demolition(Player player) {
        AbilityType type = AbilityType.DEMOLITION;
        double speed = config.getDouble(type, "throw-speed");
        int fuse = config.getInt(type, "fuse-ticks");

        Location spawn = player.getEyeLocation();
        org.bukkit.entity.ExplosiveMinecart tnt =
            player.getWorld().spawn(spawn, org.bukkit.entity.ExplosiveMinecart.class);
        // The minecart cannot be destroyed before the scheduled explosion.
        tnt.setInvulnerable(true);
        // Keep the natural fuse long; the explosion is driven manually below
        // with the configured fuse-ticks.
        tnt.setFuseTicks(200);
        // The cart is lit with a 200-tick natural fuse, while the real explosion is timed by the
        // task below.
        tnt.ignite();
        // Thrown along the eye direction at throw-speed.
        tnt.setVelocity(spawn.getDirection().multiply(speed));
        // Records the thrower so getDemolitionOwner can credit the explosion.
        demolitionTntOwner.put(tnt.getUniqueId(), player.getUniqueId());
        // Explodes after fuse-ticks, at least 1 tick. The owner entry is removed afterwards
        // whether or not the cart still existed.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (tnt.isValid()) tnt.explode();
            // Removed after the explode call, so a listener running during the explosion can still
            // look up the thrower.
            demolitionTntOwner.remove(tnt.getUniqueId());
        }, Math.max(1, fuse));
        AbilityEffects.demolitionCast(player);
        return true;
    }

    public java.util.UUID getDemolitionOwner(java.util.UUID entityId) {
        // Returns null for entities that are not a live Demolition cart.
        return demolitionTntOwner.get(entityId);
    }

    /** Protection: opens a timed window where every hit you take increases
     *  your defense for the rest of the window. */
    private boolean protectionActivate(Player player) {
        AbilityType type = AbilityType.PROTECTION;
        // Stacks restart at 0 for each activation. The timed window itself comes from
        // markSelfActiveDuration after this returns true, and onPlayerTakeDamage checks that
        // window.
        protectionStacks.put(player.getUniqueId(), 0);
        AbilityEffects.protectionCast(player);
        int duration = config.getInt(type, "duration");
        player.sendMessage("§bProtection active for " + duration + "s - incoming hits get weaker the more you take!");
        return true;
    }

    /** Swapper: swap positions with the target. */
    private boolean swapper(Player player, Player target) {
        if (target == null) { player.sendMessage("§cNo valid target."); return false; }
        // Both positions are copied before either teleport, so the second teleport uses the first
        // player's original spot.
        Location myLoc = player.getLocation().clone();
        Location theirLoc = target.getLocation().clone();

        // Teleports are not checked, so the swap counts even if one teleport fails.
        player.teleport(theirLoc);
        target.teleport(myLoc);

        AbilityEffects.swapperCast(player, target);
        player.sendMessage("§aSwapped positions with " + target.getName() + "!");
        target.sendMessage("§e" + player.getName() + " swapped positions with you!");
        return true;
    }

    /**
     * Bullseye: fires a lime homing arrow carrying several potion effects.
     * A per-tick scheduler steers the arrow velocity toward the locked target
     * for up to 100 ticks.
     */
    private boolean bullseye(Player player, Player target) {
        if (target == null) { player.sendMessage("§cNo valid target."); return false; }
        AbilityType type = AbilityType.BULLSEYE;
        double speed   = config.getDouble(type, "arrow-speed");
        double homing  = config.getDouble(type, "homing-strength");
        // Passed to the trail effect; it does not change the arrow's hitbox.
        double scale   = config.getDouble(type, "arrow-scale"); // particle size

        Location eye = player.getEyeLocation();
        org.bukkit.util.Vector dir = eye.getDirection();

        // Spread 0 fires exactly along the look direction at arrow-speed.
        Arrow arrow = player.getWorld().spawnArrow(eye, dir, (float) speed, 0f);
        arrow.setShooter(player);
        arrow.setColor(org.bukkit.Color.LIME);
        // The arrow cannot be picked up.
        arrow.setPickupStatus(org.bukkit.entity.AbstractArrow.PickupStatus.DISALLOWED);

        // The arrow carries seven potion effects that apply to what it hits.
        arrow.addCustomEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 100, 2), true);
        arrow.addCustomEffect(new PotionEffect(PotionEffectType.INSTANT_DAMAGE, 1, 1), true);
        arrow.addCustomEffect(new PotionEffect(PotionEffectType.POISON, 100, 1), true);
        arrow.addCustomEffect(new PotionEffect(PotionEffectType.WEAKNESS, 200, 1), true);
        arrow.addCustomEffect(new PotionEffect(PotionEffectType.SLOW_FALLING, 100, 0), true);
        arrow.addCustomEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 1), true);
        arrow.addCustomEffect(new PotionEffect(PotionEffectType.HUNGER, 200, 1), true);

        // Tag the arrow as a Bullseye so damage + armor hooks can find it.
        arrow.getPersistentDataContainer().set(
                new org.bukkit.NamespacedKey(plugin, "bullseye_marker"),
                org.bukkit.persistence.PersistentDataType.BYTE, (byte) 1);

        // Per-tick homing steering + trail for up to 5 seconds.
        final java.util.UUID targetId = target.getUniqueId();
        // The arrow is looked up by UUID each tick instead of holding the entity, so a removed
        // arrow simply ends the task.
        final java.util.UUID arrowId = arrow.getUniqueId();
        // Runs every tick from the next tick, for at most 100 ticks (5 s).
        new org.bukkit.scheduler.BukkitRunnable() {
            int ticks = 0;
            @Override public void run() {
                ticks++;
                org.bukkit.entity.Entity e = Bukkit.getEntity(arrowId);
                Player tgt = Bukkit.getPlayer(targetId);
                if (!(e instanceof Arrow a) || a.isDead() || !a.isValid()
                    || tgt == null || !tgt.isOnline() || ticks > 100) {
                    // Stops when the arrow is gone, the target is offline, or the time limit
                    // passes.
                    cancel();
                    return;
                }
                // Aims at the target's eyes rather than their feet.
                org.bukkit.util.Vector toTarget = tgt.getEyeLocation()
                    .subtract(a.getLocation()).toVector().normalize();
                org.bukkit.util.Vector curVel = a.getVelocity();
                // A stopped arrow (for example stuck in a block) has no direction to steer, so the
                // task ends.
                if (curVel.lengthSquared() < 0.0001) { cancel(); return; }
                // Blends direction: (1 - homing) of the current heading plus homing toward the
                // target, normalized and set to the fixed launch speed. For example, with homing
                // 0.2 the arrow turns 20% of the way each tick.
                org.bukkit.util.Vector newVel = curVel.normalize()
                    .multiply(1.0 - homing)
                    .add(toTarget.multiply(homing)).normalize()
                    .multiply(speed);
                a.setVelocity(newVel);
                // The trail is drawn each tick at the arrow's new position.
                AbilityEffects.bullseyeTrail(a.getLocation(), scale);
            }
        }.runTaskTimer(plugin, 1L, 1L);

        AbilityEffects.bullseyeCast(player);
        return true;
    }

    /** Called when a Bullseye arrow lands — plays the hit effect and opens
     *  the armor-wear window for the player it hit. */
    public void onBullseyeArrowHit(Arrow arrow, Entity hit) {
        // Only marked Bullseye arrows are handled; all other arrows are left alone.
        if (!arrow.getPersistentDataContainer().has(
                new NamespacedKey(plugin, "bullseye_marker"))) return;

        if (hit instanceof LivingEntity living) {
            // The hit effect plays for any living entity, but only players get the armor-wear
            // window.
            AbilityEffects.bullseyeHit(living.getLocation());
            // Give the struck player's armor extra wear for the next 0.5 seconds.
            if (hit instanceof Player victim) {
                // The 500 ms window is checked in onArmorItemDamage with <=, so wear within half a
                // second of impact is boosted.
                bullseyeArmorBonusUntil.put(victim.getUniqueId(),
                        System.currentTimeMillis() + 500);
            }
        }
    }

    /** Parachute: glides the player for the duration. */
    private boolean parachute(Player player) {
        AbilityType type = AbilityType.PARACHUTE;
        int duration = config.getInt(type, "duration");
        // Starts gliding at once; tickParachute keeps it going until the end time.
        player.setGliding(true);
        // The gliding end time, converted from seconds to ms.
        parachuteGlidingUntil.put(player.getUniqueId(),
                System.currentTimeMillis() + duration * 1000L);
        AbilityEffects.parachuteActivate(player);
        player.sendMessage("§bGliding for " + duration + "s!");
        return true;
    }

    /** Keeps Parachute gliding until its duration ends, then stops it. */
    public void tickParachute(Player player) {
        // Only players with an active Parachute glide are handled.
        Long until = parachuteGlidingUntil.get(player.getUniqueId());
        if (until == null) return;
        if (System.currentTimeMillis() >= until) {
            parachuteGlidingUntil.remove(player.getUniqueId());
            // Gliding is turned off only if it is still on when the time runs out.
            if (player.isGliding()) player.setGliding(false);
            return;
        }
        // Re-apply the gliding flag until the window closes.
        if (!player.isGliding()) player.setGliding(true);
    }

    /** Lets callers check "is this player's fall damage cancelled?" in the
     *  damage event handler. */
    public boolean hasFallDamageImmunity(Player player) {
        AbilityType type = abilities.get(player.getUniqueId());
        // Depends only on the assignment, so Parachute holders ignore fall damage even outside an
        // active glide.
        return type == AbilityType.PARACHUTE;
    }

    /** Medic: places a temporary obsidian ring under the caster's feet and,
     *  each second for the duration, grants Regeneration and XP orbs to the
     *  caster and trusted players inside the radius. */
    private boolean medic(Player player) {
        AbilityType type = AbilityType.MEDIC;
        int duration = config.getInt(type, "duration");
        // Radius is read as a whole number of blocks, used both for the ring and for the heal
        // range.
        int radius = config.getInt(type, "radius");
        int regenLevel = config.getInt(type, "regen-level");
        double xpPerSec = config.getDouble(type, "xp-per-second");

        // Anchor the ring at the caster's current position, one block below
        // their feet.
        Location center = player.getLocation();
        // The zone centre is fixed at the cast position; moving away does not move the ring.
        AbilityEffects.medicCast(center);

        final java.util.UUID ownerId = player.getUniqueId();

        // Marks the owner as having a live zone until the task below ends.
        medicZoneOwners.add(ownerId);
        // Fill the ring, remembering the originals so they can be restored.
        java.util.Map<org.bukkit.block.Block, org.bukkit.block.data.BlockData> ringBlocks =
            new java.util.LinkedHashMap<>();
        // At least 16 points, or 8 per block of radius. For example, radius 5 gives 40 points;
        // rounding can put several points in the same block.
        int boundarySteps = Math.max(16, radius * 8);
        for (int s = 0; s < boundarySteps; s++) {
            double angle = 2 * Math.PI * s / boundarySteps;
            // Each point is rounded to a block column on the circle, one block below the caster's
            // feet.
            int bx = (int) Math.round(center.getX() + radius * Math.cos(angle));
            int bz = (int) Math.round(center.getZ() + radius * Math.sin(angle));
            org.bukkit.block.Block b = center.getWorld()
                .getBlockAt(bx, center.getBlockY() - 1, bz);
            // putIfAbsent keeps the first, real block data; a later point on the same block would
            // otherwise record obsidian as the original.
            ringBlocks.putIfAbsent(b, b.getBlockData());
            b.setType(Material.OBSIDIAN);
        }

        // Runs every 20 ticks starting now. elapsed counts seconds, so there are `duration`
        // healing pulses.
        new org.bukkit.scheduler.BukkitRunnable() {
            int elapsed = 0;
            @Override public void run() {
                Player owner = Bukkit.getPlayer(ownerId);
                // Ends when the owner is offline or the duration is used up, restoring every ring
                // block from its saved data.
                if (owner == null || !owner.isOnline() || elapsed >= duration) {
                    medicZoneOwners.remove(ownerId);
                    for (java.util.Map.Entry<org.bukkit.block.Block, org.bukkit.block.data.BlockData> entry
                            : ringBlocks.entrySet()) {
                        // Restored in the order the ring was placed, from the LinkedHashMap.
                        entry.getKey().setBlockData(entry.getValue());
                    }
                    cancel();
                    return;
                }
                // Pulse effect at the ring centre.
                AbilityEffects.medicTick(center.clone().add(0, 0.2, 0));

                // Only the owner and players the owner trusts in the same world are healed.
                for (Player p : center.getWorld().getPlayers()) {
                    boolean friendly = p.equals(owner) || isTrustedBy(p, owner);
                    if (!friendly) continue;
                    // Straight-line distance from the centre, compared squared with radius
                    // squared.
                    if (p.getLocation().distanceSquared(center) > (double) radius * radius) continue;
                    // A 40-tick Regeneration refreshed every 20 ticks, so it stays on while
                    // inside.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION,
                            40, regenLevel - 1, false, true));
                    // Real XP orbs spawned near the player — the normal
                    // pickup attraction sucks them in.
                    int xpToSpawn = (int) Math.round(xpPerSec);
                    // A real experience orb is spawned slightly above each healed player every
                    // pulse.
                    org.bukkit.entity.ExperienceOrb orb =
                        p.getWorld().spawn(p.getLocation().add(0, 1.2, 0),
                                           org.bukkit.entity.ExperienceOrb.class);
                    // xp-per-second is rounded. For example, 2.4 gives orbs worth 2.
                    orb.setExperience(xpToSpawn);
                    p.getWorld().playSound(p.getLocation(),
                        Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.6f, 1.2f);
                }
                // Counted after healing, so the first pulse happens at elapsed 0.
                elapsed++;
            }
        }.runTaskTimer(plugin, 0L, 20L);
        return true;
    }

    /**
     * Wizard: launches a dragon fireball that damages what it hits and
     * anything close to the impact, then leaves a dragon's-breath cloud that
     * deals a fraction of that damage to untrusted entities for 3 seconds.
     */
    private boolean wizard(Player player) {
        AbilityType type = AbilityType.WIZARD;
        double damageHearts = config.getDouble(type, "damage-hearts");

        Location spawn = player.getEyeLocation();
        org.bukkit.util.Vector dir = spawn.getDirection();
        // Spawn the fireball slightly in front of the shooter so its own
        // hitbox doesn't immediately catch them.
        DragonFireball fb = player.getWorld().spawn(
                spawn.clone().add(dir.clone().multiply(1.5)), DragonFireball.class);
        // The caster is recorded as the fireball's shooter.
        fb.setShooter(player);
        fb.setDirection(dir);
        // Fixed speed of 1.2 blocks per tick along the aim.
        fb.setVelocity(dir.multiply(1.2));
        // Yield 0 and not incendiary, so the fireball itself breaks no blocks and starts no fire.
        fb.setYield(0);  // no block damage
        fb.setIsIncendiary(false);

        // Tag the fireball with the owner's UUID + the hit damage so the hit
        // handler can apply it.
        fb.getPersistentDataContainer().set(new NamespacedKey(plugin, "wizard_owner"),
                org.bukkit.persistence.PersistentDataType.STRING,
                player.getUniqueId().toString());
        // Stores damage in health points (hearts × 2) on the fireball, so the hit handler needs no
        // config lookup.
        fb.getPersistentDataContainer().set(new NamespacedKey(plugin, "wizard_damage"),
                org.bukkit.persistence.PersistentDataType.DOUBLE,
                damageHearts * 2);

        // Fallback despawn so the fireball doesn't linger forever in the air.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // If the fireball hits nothing within 100 ticks (5 s) it is removed, and no cloud
            // appears.
            if (fb.isValid()) fb.remove();
        }, 100L);
        AbilityEffects.wizardCast(player);
        return true;
    }

    /** Returns true if the given dragon fireball is a Wizard shot. */
    public boolean isWizardProjectile(DragonFireball fb) {
        return fb.getPersistentDataContainer().has(new NamespacedKey(plugin, "wizard_owner"));
    }

    /** Called from the projectile-hit listener when a Wizard fireball lands.
     *  Damages the direct hit target and nearby entities, then spawns a
     *  short-lived dragon's-breath cloud that ticks 10% of that damage
     *  (scaled by lingering-multiplier). */
    public void resolveWizardHit(DragonFireball fb, org.bukkit.entity.Entity hit) {
        NamespacedKey keyOwner = new NamespacedKey(plugin, "wizard_owner");
        NamespacedKey keyDmg   = new NamespacedKey(plugin, "wizard_damage");
        String ownerStr = fb.getPersistentDataContainer().get(keyOwner, org.bukkit.persistence.PersistentDataType.STRING);
        Double damage = fb.getPersistentDataContainer().get(keyDmg, org.bukkit.persistence.PersistentDataType.DOUBLE);
        // Fireballs without both tags are not Wizard shots and are ignored.
        if (ownerStr == null || damage == null) return;

        // The stored string is parsed back to a UUID; an offline owner gives null.
        Player owner = Bukkit.getPlayer(UUID.fromString(ownerStr));

        // Ignore the caster colliding with their own fireball.
        if (owner != null && hit != null && hit.getUniqueId().equals(owner.getUniqueId())) return;

        // The impact point for both the burst and the cloud.
        Location loc = fb.getLocation();
        // With an offline owner, the direct and burst damage are skipped but the cloud still
        // spawns.
        if (owner != null) {
            // Keeps the directly hit entity from also taking burst damage.
            java.util.Set<UUID> alreadyDamaged = new java.util.HashSet<>();
            if (hit instanceof LivingEntity le) {
                boolean skip = le instanceof Player p && (p.equals(owner) || isTrustedBy(p, owner));
                if (!skip) {
                    le.damage(damage, owner);
                    alreadyDamaged.add(le.getUniqueId());
                }
            }
            // Burst AoE on impact.
            for (org.bukkit.entity.Entity ne : loc.getWorld().getNearbyEntities(loc, 1.5, 1.5, 1.5)) {
                // Only living entities in the 1.5-block cube take the burst, each at full damage.
                if (!(ne instanceof LivingEntity le2)) continue;
                if (alreadyDamaged.contains(le2.getUniqueId())) continue;
                boolean skip = le2 instanceof Player pp && (pp.equals(owner) || isTrustedBy(pp, owner));
                if (skip) continue;
                // The burst is credited to the owner as the damager.
                le2.damage(damage, owner);
            }
        }

        // Spawn a Dragon's-Breath AreaEffectCloud.
        org.bukkit.entity.AreaEffectCloud cloud =
            loc.getWorld().spawn(loc, org.bukkit.entity.AreaEffectCloud.class);
        // A 3-block cloud lasting 60 ticks; the task below deals its damage.
        cloud.setRadius(3f);
        cloud.setDuration(60);  // 3 seconds
        cloud.setParticle(Particle.DRAGON_BREATH);
        // The source is the owner, or null if they are offline.
        cloud.setSource(owner);

        // Cloud also deals 10% of the hit damage on each tick, scaled by
        // lingering-multiplier.
        // Read once at impact, so config changes do not affect a cloud that already exists.
        final double lingeringMult = config.getDouble(AbilityType.WIZARD, "lingering-multiplier");
        // Runs every 10 ticks after an initial 10. The cloud lasts 60 ticks, so in practice about
        // 6 pulses. For example, damage 8 with lingering 1.0 deals 0.8 per pulse.
        new org.bukkit.scheduler.BukkitRunnable() {
            int ticks = 0;
            @Override public void run() {
                ticks++;
                // The 60-run cap is a backstop; the cloud usually becomes invalid first.
                if (!cloud.isValid() || ticks > 60) { cancel(); return; }
                // Checks a box as wide as the cloud's radius but only 1 block up and down.
                for (org.bukkit.entity.Entity ent : cloud.getNearbyEntities(
                        cloud.getRadius(), 1, cloud.getRadius())) {
                    if (!(ent instanceof LivingEntity le)) continue;
                    // With an owner present, the owner and players they trust are spared; with
                    // none, everyone is hit.
                    boolean skip = le instanceof Player p && (
                        owner != null && (p.equals(owner) ||
                            isTrustedBy(p, owner)));
                    if (skip) continue;
                    // 10% of the hit damage, scaled by lingering-multiplier, per pulse.
                    le.damage(damage * 0.1 * lingeringMult, owner);
                }
            }
        }.runTaskTimer(plugin, 10L, 10L); // tick every 0.5s
        AbilityEffects.wizardHit(loc);
        // The fireball is removed after resolving so it cannot trigger again.
        fb.remove();
    }

    /** Paladin: two modes of activation.
     *  (1) If the shield has a cooldown, clear it instantly.
     *  (2) Otherwise push nearby untrusted players back. */
    private boolean paladinActivate(Player player) {
        AbilityType type = AbilityType.PALADIN;
        double knockback = config.getDouble(type, "knockback");

        // A disabled shield takes priority: it is re-enabled and there is no push.
        if (player.hasCooldown(Material.SHIELD)) {
            player.setCooldown(Material.SHIELD, 0);
            AbilityEffects.paladinReset(player);
            player.sendMessage("§bShield re-enabled!");
            return true;
        }

        // Basic push wave.
        Location origin = player.getLocation();
        // Pushes every untrusted player within 6 blocks (36 is 6 squared) in the caster's world.
        for (Player p : origin.getWorld().getPlayers()) {
            if (p.equals(player) || isTrustedBy(p, player)) continue;
            if (p.getLocation().distanceSquared(origin) > 36) continue;
            org.bukkit.util.Vector dir = p.getLocation().toVector()
                .subtract(origin.toVector());
            // A player standing exactly on the caster gets a tiny push along +Z so normalizing
            // still works.
            if (dir.lengthSquared() < 0.0001) dir = new org.bukkit.util.Vector(0, 0, 0.1);
            // Horizontal push of `knockback` away from the caster, with its vertical part set to
            // 0.2.
            dir.normalize().multiply(knockback).setY(0.2);
            // Added to the player's current velocity rather than replacing it.
            p.setVelocity(p.getVelocity().add(dir));
        }
        AbilityEffects.paladinPush(player);
        player.sendMessage("§bShield wave pushed nearby players back!");
        return true;
    }

    /** Paladin passive: shield reduces blocked damage by 90 %.  Applied from
     *  onPlayerTakeDamage via a helper. */
    public boolean hasPaladin360Block(Player player) {
        AbilityType type = abilities.get(player.getUniqueId());
        // Only the assignment is checked here; the caller also needs isBlocking and an entity hit.
        return type == AbilityType.PALADIN;
    }

    /** Ghost Step: invis + speed that oscillates on a 1-second cycle
     *  (1s hidden, 1s visible) for the configured duration. Equipment is
     *  hidden during the "invisible" half and restored during the
     *  "visible" half via per-viewer packet. */
    private void runGhostStepPhase(java.util.UUID id, boolean hidePhase,
                                   int remainingTicks, int speedLevel) {
        // Re-fetched by UUID each phase, so a player who logs out ends the cycle on the next run.
        Player p = Bukkit.getPlayer(id);
        // When the time is used up or the player is offline, both effects are removed and gear
        // restored if this cycle had hidden it.
        if (remainingTicks <= 0 || p == null || !p.isOnline()) {
            if (p != null) {
                p.removePotionEffect(PotionEffectType.INVISIBILITY);
                p.removePotionEffect(PotionEffectType.SPEED);
                if (manualHideActive.remove(id)) restoreEquipmentToOthers(p);
            }
            return;
        }

        // Each phase lasts at most 20 ticks. For example, 50 total ticks gives hide 20, show 20,
        // hide 10, then the end.
        int phaseTicks = Math.min(20, remainingTicks);

        if (hidePhase) {
            // The effect lasts two ticks past the phase, so it is still there when the next phase
            // task runs.
            p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY,
                    phaseTicks + 2, 0, false, false));
            // Speed is applied only in hide phases and lasts phaseTicks + 2, so it runs out two
            // ticks into the following visible phase.
            p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED,
                    phaseTicks + 2, speedLevel - 1, false, false));
            // Hides gear from all viewers now. Marking it manual makes tickHiddenEquipment stay
            // out of the way.
            hideEquipmentFromOthers(p);
            manualHideActive.add(id);
        } else {
            // The visible phase removes Invisibility straight away instead of waiting for it to
            // run out.
            p.removePotionEffect(PotionEffectType.INVISIBILITY);
            if (manualHideActive.remove(id)) restoreEquipmentToOthers(p);
        }

        // Schedules the next phase with the opposite flag and the remaining ticks, continuing the
        // cycle.
        Bukkit.getScheduler().runTaskLater(plugin,
            () -> runGhostStepPhase(id, !hidePhase, remainingTicks - phaseTicks, speedLevel),
            phaseTicks);
    }

    private boolean ghostStep(Player player) {
        AbilityType type = AbilityType.GHOST_STEP;
        int durationSec = config.getInt(type, "duration");
        // The duration is converted to ticks, because the phase loop counts ticks.
        int totalTicks  = durationSec * 20;
        int speedLevel  = config.getInt(type, "speed-level");

        AbilityEffects.ghostStepActivate(player);
        // Starts with a hidden phase right away, during this activation call.
        runGhostStepPhase(player.getUniqueId(), /*hidePhase*/ true, totalTicks, speedLevel);
        return true;
    }

    /**
     * Domain: picks a random point between min- and max-distance horizontally
     * and within ±50 blocks vertically, builds a hollow cube (at least 4 wide)
     * of the configured domain-block with a cleared interior, teleports the
     * caster and target inside side-by-side, applies a small speed boost and
     * shrink to both, and restores the shell after the duration.
     */
    private boolean domain(Player player, Player target) {
        // Needs a target; without one the shell is never built and the cooldown is refunded.
        if (target == null) { player.sendMessage("§cNo valid target."); return false; }

        AbilityType type = AbilityType.DOMAIN;
        int duration   = config.getInt(type, "duration");
        int minDist    = config.getInt(type, "min-distance");
        int maxDist    = config.getInt(type, "max-distance");
        // A box size below 4 is raised to 4.
        int boxSize    = Math.max(4, config.getInt(type, "box-size"));
        // The shell block comes from config as a Material.
        Material mat   = config.getMaterial(type, "domain-block");

        // --- Pick a random point at a random distance within the horizontal
        //  band and ±50 blocks vertically relative to the caster. ---
        java.util.Random rnd = new java.util.Random();
        // A uniform random angle around the caster.
        double angle = rnd.nextDouble() * Math.PI * 2.0;
        // A distance in [min, max). For example, 100–300 gives 100 up to just under 300. If max ≤
        // min the band is 1 block wide.
        double dist  = minDist + rnd.nextDouble() * Math.max(1, maxDist - minDist);
        // The polar offset is rounded to whole blocks.
        int dx = (int) Math.round(Math.cos(angle) * dist);
        int dz = (int) Math.round(Math.sin(angle) * dist);
        // A vertical offset from -50 to +50 inclusive.
        int dyOff = -50 + rnd.nextInt(101);

        org.bukkit.World world = player.getWorld();
        int cx = player.getLocation().getBlockX() + dx;
        int cz = player.getLocation().getBlockZ() + dz;
        int cy = player.getLocation().getBlockY() + dyOff;
        // Keep the cube above the void / below the build limit.
        int minY = Math.max(world.getMinHeight() + 2,
                Math.min(world.getMaxHeight() - boxSize - 2, cy));

        // The box spans minX..minX+boxSize inclusive. For example, boxSize 6 gives 7 blocks per
        // side, centred on cx with half = 3.
        int half = boxSize / 2;
        int minX = cx - half, minZ = cz - half;
        // The max corners are inclusive bounds, so the loops below include them.
        int maxX = minX + boxSize, maxY = minY + boxSize, maxZ = minZ + boxSize;

        // --- Gather originals for later cleanup and place the shell ---
        java.util.Map<org.bukkit.Location, org.bukkit.block.data.BlockData> originalShell = new java.util.LinkedHashMap<>();
        // Visits (boxSize + 1)³ blocks. Faces become the shell and everything else becomes
        // interior.
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // A block is shell if it lies on any face of the cube.
                    boolean shell = x == minX || x == maxX
                        || y == minY || y == maxY
                        || z == minZ || z == maxZ;
                    org.bukkit.block.Block block = world.getBlockAt(x, y, z);
                    if (shell) {
                        // The original shell data is saved by location before it is overwritten.
                        originalShell.put(block.getLocation(), block.getBlockData());
                        // setType is used with physics on, unlike the web and alchemy blocks.
                        block.setType(mat);
                    } else {
                        // Clear the interior so the fight has air to move in.
                        if (block.getType() != org.bukkit.Material.AIR) {
                            // Only non-air interior blocks are set, to avoid needless block
                            // updates.
                            block.setType(org.bukkit.Material.AIR);
                        }
                    }
                }
            }
        }

        // --- Teleport both combatants to the cube centre-floor ---
        org.bukkit.Location centerFloor = new org.bukkit.Location(
                world, cx + 0.5, minY + 1, cz + 0.5);
        // Caster one block west and target one block east of the centre, both on the first layer
        // above the floor.
        player.teleport(centerFloor.clone().add(-1, 0, 0));
        target.teleport(centerFloor.clone().add(1, 0, 0));

        // --- Apply buffs ---
        applyDomainBuff(player, duration);
        // Both fighters get the same speed and size change for the same duration.
        applyDomainBuff(target, duration);

        AbilityEffects.domainCast(centerFloor);

        // --- Restore the shell blocks after `duration` seconds ---
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Shell blocks are restored after `duration` seconds in insertion order.
            for (java.util.Map.Entry<org.bukkit.Location, org.bukkit.block.data.BlockData> e
                    : originalShell.entrySet()) {
                // Each location gets back the exact block data recorded before the shell was
                // placed.
                e.getKey().getBlock().setBlockData(e.getValue());
            }
        }, duration * 20L);
        return true;
    }

    private void applyDomainBuff(Player p, int duration) {
        // Speed +5% via attribute (restored after duration).
        org.bukkit.attribute.AttributeInstance speedAttr =
                p.getAttribute(Attribute.MOVEMENT_SPEED);
        // MOVEMENT_SPEED can be missing, and then the speed change is skipped.
        if (speedAttr != null) {
            // The 5% increase is divided out again later, so an overlapping change is kept.
            speedAttr.setBaseValue(speedAttr.getBaseValue() * 1.05);
            restoreLater(p, () -> {
                // A player who leaves first is restored as they leave.
                if (p.isOnline()) speedAttr.setBaseValue(speedAttr.getBaseValue() / 1.05);
            }, duration * 20L);
        }

        // 80% size for the duration via the SCALE attribute.
        org.bukkit.attribute.AttributeInstance scaleAttr =
                p.getAttribute(Attribute.SCALE);
        // SCALE can be missing, and then the shrink is skipped.
        if (scaleAttr != null) {
            // For example, a scale of 1.0 becomes 0.8 until the restore task runs.
            scaleAttr.setBaseValue(scaleAttr.getBaseValue() * 0.8);
            restoreLater(p, () -> {
                // Divides the shrink out again, so a Tiny that overlaps it is kept.
                if (p.isOnline()) scaleAttr.setBaseValue(scaleAttr.getBaseValue() / 0.8);
            }, duration * 20L);
        }
    }

    /**
     * Tiny: shrink the player to 50% size and apply Haste I for the duration.
     * The shrink uses the SCALE attribute so the model and hitbox scale
     * together.
     */
    private boolean tiny(Player player) {
        AbilityType type = AbilityType.TINY;
        int duration = config.getInt(type, "duration");

        // SCALE is looked up on the caster.
        org.bukkit.attribute.AttributeInstance scaleAttr =
                player.getAttribute(Attribute.SCALE);
        if (scaleAttr != null) {
            // Halves the current scale. For example, 1.0 becomes 0.5, and 0.8 after Domain becomes
            // 0.4.
            scaleAttr.setBaseValue(scaleAttr.getBaseValue() * 0.5);
            // Restore when the effect wears off, or as the player leaves.
            restoreLater(player, () -> {
                // Doubles the scale back, so a Domain that overlaps it is kept.
                if (player.isOnline()) scaleAttr.setBaseValue(scaleAttr.getBaseValue() / 0.5);
            }, duration * 20L);
        }

        // Haste I for the same duration (no particles).
        player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE,
                duration * 20, 0, false, false));

        AbilityEffects.tinyActivate(player);
        return true;
    }

    // ------------------------------------------------------ archer

    /**
     * Archer: when a sufficiently charged bow fires, replace the arrow with a
     * small fireball that homes on the nearest untrusted player using
     * {@code homing-strength}, tagged with the owner and the bow's Power and
     * Punch levels for the hit handler. Flame makes the fireball incendiary.
     */
    public void handleArcherShoot(org.bukkit.entity.Player shooter,
                                  ItemStack bow,
                                  org.bukkit.event.entity.EntityShootBowEvent event) {
        // Only Archer holders have their shots replaced.
        if (getEffectiveType(shooter) != AbilityType.ARCHER) return;
        // Only arrow projectiles are replaced; other bow projectiles are left alone.
        if (!(event.getProjectile() instanceof Arrow)) return;

        // Charge-speed gate: shots below the configured charge threshold
        // fall through to vanilla arrow behaviour.
        double chargeBonusPct = config.getDouble(AbilityType.ARCHER, "charge-speed-bonus");
        // The required draw drops as the charge bonus grows. For example, 0% needs 0.99 force, 50%
        // needs 0.495, and anything at or above about 90% needs the 0.1 floor.
        float minForce = (float) Math.max(0.1, 0.99 * (1.0 - (chargeBonusPct / 100.0)));
        // Shots below the required force keep the vanilla arrow.
        if (event.getForce() < minForce) return;

        // The direction is taken from the arrow's velocity before the arrow is removed.
        org.bukkit.util.Vector dir = event.getProjectile().getVelocity().clone().normalize();
        // Spawns one block ahead of the eyes so the fireball starts clear of the shooter.
        org.bukkit.Location spawn = shooter.getEyeLocation().add(dir);
        // The vanilla arrow is removed, so only the fireball flies.
        event.getProjectile().remove();

        // A missing bow gives level 0 for all three enchantments.
        int power = bow != null ? bow.getEnchantmentLevel(org.bukkit.enchantments.Enchantment.POWER) : 0;
        int flame = bow != null ? bow.getEnchantmentLevel(org.bukkit.enchantments.Enchantment.FLAME) : 0;
        int punch = bow != null ? bow.getEnchantmentLevel(org.bukkit.enchantments.Enchantment.PUNCH) : 0;

        // The fireball always moves at 1.3, however hard the bow was drawn.
        org.bukkit.util.Vector velocity = dir.clone().multiply(1.3);
        // The small fireball spawns at the point one block ahead of the eyes.
        org.bukkit.entity.SmallFireball fb = shooter.getWorld().spawn(
            spawn, org.bukkit.entity.SmallFireball.class);
        fb.setShooter(shooter);
        fb.setDirection(dir);
        fb.setVelocity(velocity);
        // Yield 0, so the fireball itself causes no explosion; Flame only decides whether it sets
        // fire.
        fb.setYield(0f);
        fb.setIsIncendiary(flame > 0);

        // PDC tags so the hit handler knows how to apply Power / Punch.
        NamespacedKey keyOwner = new NamespacedKey(plugin, "archer_owner");
        // Power and Punch are stored on the fireball so resolveArcherHit does not need the bow.
        NamespacedKey keyPower = new NamespacedKey(plugin, "archer_power");
        NamespacedKey keyPunch = new NamespacedKey(plugin, "archer_punch");
        // The shooter is stored as a string, parsed back to a UUID on hit.
        fb.getPersistentDataContainer().set(keyOwner, org.bukkit.persistence.PersistentDataType.STRING,
                shooter.getUniqueId().toString());
        fb.getPersistentDataContainer().set(keyPower, org.bukkit.persistence.PersistentDataType.INTEGER, power);
        fb.getPersistentDataContainer().set(keyPunch, org.bukkit.persistence.PersistentDataType.INTEGER, punch);

        // Homing: steer toward the nearest untrusted player each tick for up
        // to ~3 seconds. homing-strength 0.0–1.0 controls how aggressively
        // the shot steers (0 = ignore, 1 = snap).
        final double homing = config.getDouble(AbilityType.ARCHER, "homing-strength");
        // The fireball is looked up by UUID each tick, so a removed fireball ends the task.
        final java.util.UUID fbId = fb.getUniqueId();
        // Used to skip the shooter when searching for targets.
        final java.util.UUID shooterId = shooter.getUniqueId();
        // Runs every tick from the next tick for up to 60 ticks (3 s).
        new org.bukkit.scheduler.BukkitRunnable() {
            int ticks = 0;
            @Override public void run() {
                ticks++;
                org.bukkit.entity.Entity e = Bukkit.getEntity(fbId);
                // Stops when the fireball is gone or the time limit passes.
                if (!(e instanceof org.bukkit.entity.SmallFireball sf) || sf.isDead() || ticks > 60) { cancel(); return; }
                // Find the nearest non-trusted player within 20 blocks.
                org.bukkit.entity.Player nearest = null;
                // Starting at 400 (20 squared) means only players strictly within 20 blocks can be
                // chosen.
                double nearestSq = 400;
                // The box query is narrowed to the nearest player by true distance.
                for (org.bukkit.entity.Entity ent : sf.getNearbyEntities(20, 20, 20)) {
                    if (!(ent instanceof org.bukkit.entity.Player p)) continue;
                    if (ent.getUniqueId().equals(shooterId)) continue;
                    // Players the shooter trusts are never steered toward.
                    if (isTrustedBy(p, shooter)) continue;
                    double dSq = ent.getLocation().distanceSquared(sf.getLocation());
                    if (dSq < nearestSq) { nearestSq = dSq; nearest = p; }
                }
                if (nearest != null) {
                    org.bukkit.util.Vector cur = sf.getVelocity();
                    // A stopped fireball keeps its state; the speed is kept, only the direction is
                    // blended.
                    if (cur.lengthSquared() > 0.0001) {
                        org.bukkit.util.Vector toTarget = nearest.getEyeLocation()
                            .subtract(sf.getLocation()).toVector().normalize();
                        // (1 - homing) of the current heading plus homing toward the target's
                        // eyes, normalized and scaled back to the current speed.
                        org.bukkit.util.Vector newDir = cur.clone().normalize()
                            .multiply(1.0 - homing)
                            .add(toTarget.multiply(homing)).normalize()
                            .multiply(cur.length());
                        sf.setVelocity(newDir);
                        // The fireball's direction is set to the new heading too, so it matches
                        // the velocity.
                        sf.setDirection(newDir.clone().normalize());
                    }
                }
                // Small cosmetic trail.
                AbilityEffects.archerShot(sf.getLocation());
            }
        }.runTaskTimer(plugin, 1L, 1L);
        // The shot effect also plays at the launch point.
        AbilityEffects.archerShot(spawn);
    }

    /** Returns true if the given projectile entity is one of our Archer shots. */
    public boolean isArcherProjectile(java.util.UUID id) {
        // Returns false once the fireball entity no longer exists, even if it had been an Archer
        // shot.
        org.bukkit.entity.Entity e = Bukkit.getEntity(id);
        if (!(e instanceof org.bukkit.entity.SmallFireball)) return false;
        // A small fireball counts as an Archer shot only if it carries the owner key.
        return e.getPersistentDataContainer().has(new NamespacedKey(plugin, "archer_owner"));
    }

    /** Called on ProjectileHitEvent to apply the custom Archer blast. */
    public void resolveArcherHit(org.bukkit.entity.Projectile proj, org.bukkit.entity.Entity hit) {
        NamespacedKey keyOwner = new NamespacedKey(plugin, "archer_owner");
        NamespacedKey keyPower = new NamespacedKey(plugin, "archer_power");
        NamespacedKey keyPunch = new NamespacedKey(plugin, "archer_punch");
        String ownerStr = proj.getPersistentDataContainer().get(keyOwner, org.bukkit.persistence.PersistentDataType.STRING);
        // Only fireballs tagged with an owner are handled.
        if (ownerStr == null) return;
        // The owner may be offline; then there is no direct damage and the explosion has no
        // credited source.
        Player owner = Bukkit.getPlayer(UUID.fromString(ownerStr));
        // Missing enchantment tags count as level 0.
        int power = proj.getPersistentDataContainer().getOrDefault(
            keyPower, org.bukkit.persistence.PersistentDataType.INTEGER, 0);
        int punch = proj.getPersistentDataContainer().getOrDefault(
            keyPunch, org.bukkit.persistence.PersistentDataType.INTEGER, 0);

        // Power bonus applied to the direct hit target (not the AoE).
        boolean hitSkip = true;
        // hitSkip starts true and becomes false only for a living hit with an online owner that is
        // neither the owner nor trusted.
        if (hit instanceof LivingEntity le && owner != null) {
            // The owner and players the owner trusts take no direct damage.
            hitSkip = le instanceof Player trustedVictim && (trustedVictim.equals(owner) || isTrustedBy(trustedVictim, owner));
            if (!hitSkip) {
                double mult = config.getDouble(AbilityType.ARCHER, "damage-multiplier");
                // 4 base plus 1.25 per Power level. For example, Power III gives 7.75, times a
                // multiplier of 1.2 gives 9.3.
                double base = 4.0 + (power * 1.25);
                double dmg = base * mult;
                // Applied through damage() with the owner as the source.
                le.damage(dmg, owner);
            }
        }

        // Small explosion at the impact point. Victim velocities nearby are
        // snapshotted first so the blast knockback can be damped, and Punch
        // applied as a push away from the shooter on the primary target.
        org.bukkit.Location loc = proj.getLocation();
        // Velocities of living entities near the impact are recorded before the blast, to measure
        // the blast's push.
        java.util.Map<UUID, org.bukkit.util.Vector> preVel = new java.util.HashMap<>();
        // Uses a 4-block cube around the impact.
        for (org.bukkit.entity.Entity npe : loc.getWorld().getNearbyEntities(loc, 4, 4, 4)) {
            if (npe instanceof LivingEntity nle) preVel.put(nle.getUniqueId(), nle.getVelocity().clone());
        }
        // Power 1.4, no fire, breaks blocks, credited to the owner (or no one).
        loc.getWorld().createExplosion(loc, 1.4f, false, true, owner);
        for (java.util.Map.Entry<UUID, org.bukkit.util.Vector> pre : preVel.entrySet()) {
            // Entities that died or were removed by the blast are skipped.
            org.bukkit.entity.Entity npe = Bukkit.getEntity(pre.getKey());
            if (!(npe instanceof LivingEntity nle)) continue;
            org.bukkit.util.Vector v = pre.getValue();
            // The explosion's contribution is the difference from the snapshot.
            org.bukkit.util.Vector delta = nle.getVelocity().clone().subtract(v);
            // If this entity is the primary hit target AND punch > 0,
            // REPLACE the blast vector with a bump of punch * 0.5
            // away from the shooter.
            boolean isPrim = hit != null && !hitSkip
                && nle.getUniqueId().equals(hit.getUniqueId());
            // The primary target gets Punch knockback instead of the blast push. isPrim needs
            // hitSkip to be false, which only happens when the owner was online, so owner is
            // non-null here.
            if (isPrim && punch > 0) {
                // The push points from the owner's position toward the target.
                org.bukkit.util.Vector radial = nle.getLocation().toVector()
                    .subtract(owner.getLocation().toVector());
                // An owner standing on the target gets a small +Z push so normalizing still works.
                if (radial.lengthSquared() < 0.0001) radial = new org.bukkit.util.Vector(0, 0, 0.1);
                // For example, Punch II gives a horizontal push of 1.0 with a 0.3 lift.
                radial.normalize().multiply(punch * 0.5).setY(0.3);
                // Keep the pre-existing velocity + the radial bump.
                nle.setVelocity(v.clone().add(radial));
            } else {
                // Non-primary: keep 90% of the explosion blast velocity.
                nle.setVelocity(v.clone().add(delta.multiply(0.9)));
            }
        }
        // The shot effect plays at the impact point.
        AbilityEffects.archerShot(loc);
        // The fireball is removed after resolving so it cannot hit twice.
        proj.remove();
    }

    // ---------------------------------------------------- DUAL WIELD

    private final Map<java.util.UUID, Long> dualWieldLastSwing = new ConcurrentHashMap<>();

    private boolean isSwordOrAxe(Material type) {
        // Checks by name suffix; …_PICKAXE does not end in _AXE, so pickaxes are excluded.
        String n = type.name();
        return n.endsWith("_SWORD") || n.endsWith("_AXE");
    }

    /** Vanilla base attack damage per tier (before Sharpness). */
    private double baseWeaponDamage(Material type) {
        // The tier is the part of the name before the first underscore.
        String n = type.name();
        boolean isSword = n.endsWith("_SWORD");
        boolean isAxe   = n.endsWith("_AXE");
        // Anything that is not a sword or axe deals 1.0, like a bare hand.
        if (!isSword && !isAxe) return 1.0;
        // For example, DIAMOND_SWORD gives the tier DIAMOND.
        String tier = n.substring(0, n.indexOf('_'));
        // Sword damage by tier, with 5.0 for unknown tiers.
        if (isSword) return switch (tier) {
            case "WOODEN", "GOLDEN" -> 4.0;
            case "STONE"            -> 5.0;
            case "IRON"             -> 6.0;
            case "DIAMOND"          -> 7.0;
            case "NETHERITE"        -> 8.0;
            default                 -> 5.0;
        };
        // Axe
        return switch (tier) {
            case "WOODEN", "GOLDEN" -> 7.0;
            case "STONE"            -> 9.0;
            case "IRON"             -> 9.0;
            case "DIAMOND"          -> 9.0;
            case "NETHERITE"        -> 10.0;
            default                 -> 7.0;
        };
    }

    /** Players currently waiting to release right-click before they can swing (dual wield). */
    private final java.util.Set<java.util.UUID> dualWieldWaitingRelease =
        java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Server tick of the last off-hand right-click — used for release detection. */
    private final Map<java.util.UUID, Integer> dualWieldLastInteractTick = new ConcurrentHashMap<>();

    /** Weapon attack cooldown in ms.
     *  Sword: 0.625 s (1.6 APS) for all tiers.
     *  Axe: wooden/stone = 1.25 s (0.8 APS), iron = 1.1 s (0.9 APS),
     *  every other tier = 1.0 s (1.0 APS). */
    private long weaponCooldownMs(Material type) {
        // For example, a sword gives 1000 / 1.6 = 625 ms, and a wooden axe gives 1000 / 0.8 = 1250
        // ms.
        String n = type.name();
        boolean isSword = n.endsWith("_SWORD");
        // Needs an underscore in the name; it is only called after isSwordOrAxe has passed.
        String tier = n.substring(0, n.indexOf('_'));
        double aps;
        if (isSword) {
            aps = 1.6;
        } else {
            aps = switch (tier) {
                case "WOODEN", "STONE"            -> 0.8;
                case "IRON"                       -> 0.9;
                default                           -> 1.0;
            };
        }
        // Rounded to whole milliseconds.
        return Math.round(1000.0 / aps);
    }

    /**
     * Called when a Dual-Wield player right-clicks with a weapon in their
     * off-hand. Performs a ray-traced melee attack, bypasses the invincibility
     * ticks, consumes one durability point from the off-hand weapon, and
     * breaks it if it runs out.
     *
     * Full-auto (full-auto-enabled >= 1): holding right-click keeps swinging,
     * throttled by the weapon's attack speed.
     * Semi-auto (full-auto-enabled = 0): right-click must be released between
     * swings; release is detected in tickDualWieldRelease.
     */
    public void handleOffhandSwing(org.bukkit.entity.Player player,
                                   org.bukkit.event.player.PlayerInteractEvent event) {
        // Only Dual Wield holders swing with the off hand.
        if (getEffectiveType(player) != AbilityType.DUAL_WIELD) return;
        // Interact events fire once per hand; only the off-hand event is handled, so one click
        // does not swing twice.
        if (event.getHand() != org.bukkit.inventory.EquipmentSlot.OFF_HAND) return;
        org.bukkit.event.block.Action act = event.getAction();
        if (act != org.bukkit.event.block.Action.RIGHT_CLICK_AIR
         && act != org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK) return;

        ItemStack offhand = player.getInventory().getItemInOffHand();
        // An empty hand or anything other than a sword or axe does nothing.
        if (!isSwordOrAxe(offhand.getType())) return;

        java.util.UUID pid = player.getUniqueId();
        boolean fullAuto = config.getInt(AbilityType.DUAL_WIELD, "full-auto-enabled") >= 1;
        // Server tick count, compared later in tickDualWieldRelease to detect release.
        int nowTick = Bukkit.getCurrentTick();
        // Stamped before every gate, so holding the button keeps the tick fresh even while swings
        // are blocked.
        dualWieldLastInteractTick.put(pid, nowTick);

        // Semi-auto: must have been released since the last swing.
        if (!fullAuto) {
            // Semi-auto: while waiting for release, every further click is ignored.
            if (dualWieldWaitingRelease.contains(pid)) return;
            // The lock is set before the cooldown and ray checks, so a throttled or missed click
            // still needs a release.
            dualWieldWaitingRelease.add(pid);
        }

        // Cooldown: wait for the weapon's attack speed.
        long now = System.currentTimeMillis();
        // The last swing time comes from a per-player map.
        Long last = dualWieldLastSwing.get(pid);
        long cooldownMs = weaponCooldownMs(offhand.getType());
        // Blocked until the weapon's own attack interval has passed since the last swing.
        if (last != null && now - last < cooldownMs) return;
        // The swing time is stamped before the ray trace, so a miss also starts the interval.
        dualWieldLastSwing.put(pid, now);

        // Ray-trace 4 blocks for a LivingEntity.
        org.bukkit.util.RayTraceResult result = player.rayTraceEntities(4);
        // Looks up to 4 blocks for a living entity; anything else ends the swing without damage.
        if (result == null || !(result.getHitEntity() instanceof LivingEntity victim)) return;
        if (victim.equals(player)) return;
        // Players the attacker trusts are never hit.
        if (victim instanceof Player vp && isTrustedBy(vp, player)) return;

        boolean isAxe = offhand.getType().name().endsWith("_AXE");
        double mult   = config.getDouble(AbilityType.DUAL_WIELD, "damage-multiplier");
        double base   = baseWeaponDamage(offhand.getType());
        int    shLv   = offhand.getEnchantmentLevel(org.bukkit.enchantments.Enchantment.SHARPNESS);
        // For example, a diamond sword (7) with Sharpness II (2.5) gives 9.5, times
        // damage-multiplier.
        double dmg    = (base + shLv * 1.25) * mult;

        // Clears the victim's damage immunity so this hit lands even right after a main-hand hit.
        victim.setNoDamageTicks(0);
        // The axe flag is set only for this damage call, and onPlayerDealDamage reads it to break
        // shields.
        dualWieldAxePending = isAxe;
        dualWieldBlockedThisSwing = false;
        victim.damage(dmg, player);
        dualWieldAxePending = false;

        // If the axe blocked a shield, no durability cost — return immediately.
        if (dualWieldBlockedThisSwing) {
            // A shield-blocked axe hit costs no durability, and the interval is cleared so the
            // next swing can come at once.
            dualWieldLastSwing.remove(pid); // allow immediate re-swing after blocked hit
            return;
        }

        // Durability.
        if (offhand.getItemMeta() instanceof org.bukkit.inventory.meta.Damageable meta) {
            // Adds one point of damage to the item meta directly.
            meta.setDamage(meta.getDamage() + 1);
            offhand.setItemMeta(meta);
            // The item breaks when its damage reaches the material's max durability.
            if (meta.getDamage() >= offhand.getType().getMaxDurability()) {
                // The broken weapon is removed from the off hand.
                player.getInventory().setItemInOffHand(null);
                player.getWorld().playSound(player.getLocation(),
                    org.bukkit.Sound.ENTITY_ITEM_BREAK, 1f, 1f);
            }
        }
        player.getWorld().playSound(player.getLocation(),
            org.bukkit.Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1f, 1f);
        // The hit effect plays at the victim's location.
        AbilityEffects.dualWieldHit(victim.getLocation());
    }

    /**
     * Clears the semi-auto release-wait lock once the off-hand is no
     * longer being right-clicked (detected by a 3-tick gap in interact events).
     */
    public void tickDualWieldRelease(org.bukkit.entity.Player player) {
        java.util.UUID pid = player.getUniqueId();
        // Only players waiting for release are checked.
        if (!dualWieldWaitingRelease.contains(pid)) return;
        Integer lastTick = dualWieldLastInteractTick.get(pid);
        // No off-hand interact for 3 or more ticks counts as released and unlocks the next
        // semi-auto swing.
        if (lastTick != null && Bukkit.getCurrentTick() - lastTick >= 3)
            dualWieldWaitingRelease.remove(pid);
    }

    // ---------------------------------------------------- GRINDER

    private boolean isPickaxeOrAxe(org.bukkit.Material type) {
        String n = type.name();
        // Suffix test: pickaxes end in _PICKAXE, axes end in _AXE.
        return n.endsWith("_PICKAXE") || n.endsWith("_AXE");
    }

    /** Returns true if the player holds a pickaxe or an axe in either hand. */
    public boolean isHoldingGrinderTool(Player player) {
        // Either hand counts, so a tool held in the off hand also enables Grinder breaks.
        return isPickaxeOrAxe(player.getInventory().getItemInMainHand().getType())
            || isPickaxeOrAxe(player.getInventory().getItemInOffHand().getType());
    }

    private boolean isHoldingPickaxe(Player player) {
        // Unlike isHoldingGrinderTool, this checks only for a pickaxe.
        String main = player.getInventory().getItemInMainHand().getType().name();
        String off = player.getInventory().getItemInOffHand().getType().name();
        return main.endsWith("_PICKAXE") || off.endsWith("_PICKAXE");
    }

    public void tickGrinder(Player player) {
        // Only Grinder holders get Haste.
        if (getEffectiveType(player) != AbilityType.GRINDER) return;

        // Only pickaxes (not axes/shovels/hoes) earn the Haste refresh.
        // Anything else clears the potion so it doesn't linger mid-fight.
        if (!isHoldingPickaxe(player)) {
            // Haste is removed whenever no pickaxe is held.
            if (player.hasPotionEffect(PotionEffectType.HASTE)) {
                player.removePotionEffect(PotionEffectType.HASTE);
            }
            return;
        }

        // The current Haste effect is read to compare its level.
        PotionEffect curr = player.getPotionEffect(PotionEffectType.HASTE);
        // Haste X (amplifier 9) for 300 ticks is re-added only when missing or weaker, so it
        // lapses at most briefly before the next tick.
        if (curr == null || curr.getAmplifier() < 9) {
            // Haste X = amplifier 9. No particles / floating icon.
            player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE,
                300, 9, false, false));
        }
    }

    /** True for ore blocks that are vein-mined. */
    private boolean isOreLike(org.bukkit.Material type) {
        // Ore tags cover both stone and deepslate variants; nether quartz and ancient debris are
        // listed separately.
        return org.bukkit.Tag.COAL_ORES.isTagged(type)
            || org.bukkit.Tag.COPPER_ORES.isTagged(type)
            || org.bukkit.Tag.DIAMOND_ORES.isTagged(type)
            || org.bukkit.Tag.EMERALD_ORES.isTagged(type)
            || org.bukkit.Tag.GOLD_ORES.isTagged(type)
            || org.bukkit.Tag.IRON_ORES.isTagged(type)
            || org.bukkit.Tag.LAPIS_ORES.isTagged(type)
            || org.bukkit.Tag.REDSTONE_ORES.isTagged(type)
            || type == org.bukkit.Material.NETHER_QUARTZ_ORE
            || type == org.bukkit.Material.ANCIENT_DEBRIS;
    }

    /** Called from the BlockBreakEvent handler while a Grinder player holds a
     *  pickaxe or axe. Applies the xp multiplier; for logs, oak/dark-oak
     *  leaves and ores it replaces the vanilla drops with Fortune-boosted
     *  ones, and logs and ores also break their whole connected cluster. */
    public void handleGrinderBreak(Player player,
                                   org.bukkit.event.block.BlockBreakEvent event) {
        // Only Grinder holders get the xp and drop changes.
        if (getEffectiveType(player) != AbilityType.GRINDER) return;
        // An axe or pickaxe must be held in either hand.
        if (!isHoldingGrinderTool(player)) return;

        org.bukkit.block.Block block = event.getBlock();
        org.bukkit.Material type = block.getType();

        // Xp multiplier — always active while Grinder + tool held.
        double xpMul = config.getDouble(AbilityType.GRINDER, "xp-multiplier");
        // Xp is multiplied and rounded. For example, 3 × 1.5 = 4.5 becomes 5.
        event.setExpToDrop((int) Math.round(event.getExpToDrop() * xpMul));

        // Any log type counts as a tree block, and tree felling follows any connected log.
        boolean tree  = org.bukkit.Tag.LOGS.isTagged(type);
        boolean leafs = type == org.bukkit.Material.OAK_LEAVES
            || type == org.bukkit.Material.DARK_OAK_LEAVES;
        boolean ore   = isOreLike(type);
        // Other blocks keep their vanilla drops, with only the xp change.
        if (!tree && !ore && !leafs) return;

        // Replace the vanilla drops with our own for the broken block and
        // any cluster blocks.
        event.setDropItems(false);

        // Starts with the broken block so the cluster search never visits it again.
        java.util.Set<org.bukkit.block.Block> blocks = new java.util.HashSet<>();
        blocks.add(block);
        // Drops are created here and the block set to AIR while the break event is still being
        // handled.
        dropGrinderBlock(player, block);  // also sets it to AIR.

        if (tree) {
            // Trees stop at 128 connected log blocks, including the first one.
            breakGrinderCluster(player, block, blocks, b -> org.bukkit.Tag.LOGS.isTagged(b.getType()), 128);
        } else if (ore) {
            // The ore vein cap comes from config.
            int limit = config.getInt(AbilityType.GRINDER, "vein-limit");
            // Ore veins follow only the exact same material as the first block.
            breakGrinderCluster(player, block, blocks, b -> b.getType() == type, limit);
        }
    }

    /** BFS through all {@code pred}-passing neighbours, dropping and clearing
     *  each one, until {@code limit} blocks have been visited. Shared between
     *  vein-mining and tree felling. */
    private void breakGrinderCluster(Player player,
                                     org.bukkit.block.Block start,
                                     java.util.Set<org.bukkit.block.Block> visited,
                                     java.util.function.Predicate<org.bukkit.block.Block> pred,
                                     int limit) {
        // A breadth-first queue seeded with the six face neighbours of the first block.
        java.util.Deque<org.bukkit.block.Block> queue = new java.util.ArrayDeque<>();
        // isCartesian keeps the six face directions and skips diagonals.
        for (org.bukkit.block.BlockFace face : org.bukkit.block.BlockFace.values()) {
            if (!face.isCartesian()) continue;
            queue.add(start.getRelative(face));
        }
        // The limit counts visited blocks including the first. For example, a limit of 16 allows
        // the first block plus 15 more.
        while (!queue.isEmpty() && visited.size() < limit) {
            org.bukkit.block.Block b = queue.poll();
            // Blocks already visited or failing the test are skipped without looking at their
            // neighbours.
            if (visited.contains(b) || !pred.test(b)) continue;
            visited.add(b);

            // Each cluster block is dropped and cleared right away, before its neighbours are
            // queued.
            dropGrinderBlock(player, b);

            for (org.bukkit.block.BlockFace face : org.bukkit.block.BlockFace.values()) {
                if (!face.isCartesian()) continue;
                org.bukkit.block.Block next = b.getRelative(face);
                // Only unvisited neighbours are queued; a block may still be queued twice and is
                // skipped on the second poll.
                if (!visited.contains(next)) queue.add(next);
            }
        }
    }

    /** Drops the block's loot computed with a Fortune-enchanted copy of the
     *  held tool (or extra rolled debris for Ancient Debris), then sets the
     *  block to AIR. */
    private void dropGrinderBlock(Player player, org.bukkit.block.Block block) {
        // The block type is read before it is set to AIR below.
        org.bukkit.Material type = block.getType();
        java.util.List<org.bukkit.inventory.ItemStack> drops;
        // Uses the main-hand item even when the Grinder tool is in the off hand.
        org.bukkit.inventory.ItemStack heldTool = player.getInventory().getItemInMainHand();

        // Ancient debris uses its vanilla drops plus extra random copies instead of Fortune.
        if (type == org.bukkit.Material.ANCIENT_DEBRIS) {
            // Extra debris rolled per Fortune level.
            drops = new java.util.ArrayList<>(block.getDrops(heldTool));
            // Fortune level also sets how many rolls each drop gets.
            int fortune = config.getInt(AbilityType.GRINDER, "fortune-level");
            java.util.Random rnd = new java.util.Random();
            for (org.bukkit.inventory.ItemStack d : drops) {
                int extra = 0;
                for (int i = 0; i < fortune; i++) {
                    // Each level is a 15% chance of one more. For example, Fortune 3 adds 0–3
                    // debris.
                    if (rnd.nextDouble() < 0.15) extra++;
                }
                d.setAmount(d.getAmount() + extra);
            }
        } else {
            // Compute drops with a copy of the held tool carrying the
            // configured Fortune level, leaving the real tool untouched.
            org.bukkit.inventory.ItemStack synTool = heldTool.getType().isAir()
                ? heldTool
                : heldTool.clone();
            // An empty hand gets no enchantment, so the drops are those for breaking by hand.
            if (!synTool.getType().isAir()) {
                int fortune = config.getInt(AbilityType.GRINDER, "fortune-level");
                // Unsafe enchanting allows levels above the normal Fortune maximum; only the clone
                // changes.
                synTool.addUnsafeEnchantment(
                    org.bukkit.enchantments.Enchantment.FORTUNE, fortune);
            }
            // The game computes the drops for this block and the enchanted clone.
            drops = new java.util.ArrayList<>(block.getDrops(synTool));
        }

        // Oak and dark-oak leaves: scale up apple drops.
        double appleMul = config.getDouble(AbilityType.GRINDER, "apple-multiplier");
        // Only oak and dark oak leaves have their apple count scaled.
        if (type == org.bukkit.Material.OAK_LEAVES || type == org.bukkit.Material.DARK_OAK_LEAVES) {
            for (org.bukkit.inventory.ItemStack d : drops) {
                if (d.getType() == org.bukkit.Material.APPLE) {
                    int old = d.getAmount();
                    // Never lower than the original. For example, 1 apple × 2.5 rounds to 3, and 2
                    // × 0.5 stays 2.
                    d.setAmount(Math.max(old, (int) Math.round(old * appleMul)));
                }
            }
        }

        // Drops appear at the block's centre, slightly above its base.
        org.bukkit.Location dropLoc = block.getLocation().add(0.5, 0.3, 0.5);
        org.bukkit.World world = block.getWorld();
        // The effect gets the block data before the block is cleared.
        AbilityEffects.grinderMine(block.getLocation(), block.getBlockData());
        // Cleared before the drops are spawned, so the items land in the now-empty space.
        block.setType(org.bukkit.Material.AIR);
        for (org.bukkit.inventory.ItemStack d : drops) world.dropItemNaturally(dropLoc, d);
    }

    /** Called from EntityDeathEvent when a Grinder player kills a mob. */
    public void handleGrinderKill(Player killer, org.bukkit.event.entity.EntityDeathEvent event) {
        // Only Grinder holders get extra xp and loot.
        if (getEffectiveType(killer) != AbilityType.GRINDER) return;

        double xpMul = config.getDouble(AbilityType.GRINDER, "xp-multiplier");
        // Dropped xp is multiplied and rounded.
        event.setDroppedExp((int) Math.round(event.getDroppedExp() * xpMul));

        int looting = config.getInt(AbilityType.GRINDER, "looting-level");
        java.util.Random rnd = new java.util.Random();
        java.util.List<org.bukkit.inventory.ItemStack> drops = event.getDrops();
        java.util.List<org.bukkit.inventory.ItemStack> extra = new java.util.ArrayList<>();
        // Each drop gets `looting` rolls at 50%, and each success adds a clone of the whole stack.
        // For example, Looting 3 on 2 bones adds 0–3 more stacks of 2.
        for (org.bukkit.inventory.ItemStack d : drops) {
            for (int i = 0; i < looting; i++) {
                if (rnd.nextDouble() < 0.5) extra.add(d.clone());
            }
        }
        // Extras are added after the loop so the list is not changed while being iterated.
        drops.addAll(extra);
    }

    /** Gum: pull the target toward the caster once, then slow them. */
    private boolean gum(Player player, Player target) {
        if (target == null) { player.sendMessage("§cNo valid target."); return false; }
        AbilityType type = AbilityType.GUM;
        // Slowness duration in seconds.
        int duration = config.getInt(type, "duration");
        int slow = config.getInt(type, "slowness-level");
        double pull = config.getDouble(type, "pull-strength");

        // Vector from target -> player so the target flies toward the player.
        org.bukkit.util.Vector dir = player.getLocation().toVector()
            .subtract(target.getLocation().toVector());
        // A target at the caster's exact position gets no horizontal pull.
        if (dir.lengthSquared() < 0.0001) { dir = new org.bukkit.util.Vector(0, 0, 0); }
        else dir.normalize();
        org.bukkit.util.Vector kickback = dir.multiply(pull);
        // At least 0.3 upward, so the target is lifted off the ground.
        kickback.setY(Math.max(kickback.getY(), 0.3));
        // Replaces the target's velocity rather than adding to it.
        target.setVelocity(kickback);

        // Slowness at the configured level, converted to an amplifier.
        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS,
            duration * 20, slow - 1));
        AbilityEffects.gumCast(player);
        AbilityEffects.gumHit(target);
        target.sendMessage("§ePulled in and slowed!");
        return true;
    }

    /** Web: temporarily puts a cobweb at the feet of the target and up to
     *  max-targets untrusted players near them. */
    private boolean webbing(Player player, Player target) {
        if (target == null) { player.sendMessage("§cNo valid target."); return false; }
        AbilityType type = AbilityType.WEBBING;
        int duration = config.getInt(type, "duration");
        // At least one player is always webbed: the main target.
        int maxTargets = Math.max(1, config.getInt(type, "max-targets"));
        double radius = config.getDouble(type, "radius");

        java.util.List<Player> targets = new java.util.ArrayList<>();
        targets.add(target);
        if (maxTargets > 1) {
            // Extra players are taken in world list order until the cap is reached, not sorted by
            // distance.
            for (Player p : target.getWorld().getPlayers()) {
                if (targets.size() >= maxTargets) break;
                if (p.equals(player) || p.equals(target)) continue;
                if (isTrustedBy(p, player)) continue;
                // The radius is measured from the main target, not the caster.
                if (p.getLocation().distanceSquared(target.getLocation()) > radius * radius) continue;
                targets.add(p);
            }
        }

        AbilityEffects.webbingCast(player);
        // Every chosen player gets their own web and restore task.
        for (Player t : targets) {
            webTrap(t, duration);
        }
        return true;
    }

    private void webTrap(Player target, int duration) {
        // The web goes in the block at the player's feet.
        org.bukkit.Location loc = target.getLocation();
        org.bukkit.block.Block block = loc.getBlock();
        // A copy of the original block data is kept for the restore.
        org.bukkit.block.data.BlockData original = block.getBlockData().clone();
        // Air is recorded separately so the restore puts back plain air.
        boolean wasAir = block.getType().isAir();

        // Placed without physics updates so nearby blocks do not react.
        block.setType(Material.COBWEB, false);
        AbilityEffects.webbingHit(target);
        target.sendMessage("§7You've been caught in a web!");

        // After `duration` seconds the block is restored only if it is still a cobweb, so
        // something placed there in the meantime is kept.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (block.getType() == Material.COBWEB) {
                if (wasAir) block.setType(Material.AIR, false);
                else block.setBlockData(original, false);
            }
        }, duration * 20L);
    }

    /** Clover: grants the caster a single random positive potion effect. */
    private static final PotionEffectType[] CLOVER_TYPES = {
        PotionEffectType.SPEED, PotionEffectType.STRENGTH, PotionEffectType.DOLPHINS_GRACE,
        PotionEffectType.RESISTANCE, PotionEffectType.HEALTH_BOOST, PotionEffectType.SATURATION,
        PotionEffectType.REGENERATION, PotionEffectType.HASTE, PotionEffectType.JUMP_BOOST
    };
    /**
     * Same index order as CLOVER_TYPES; amplifier 1 means level II, matching the names below.
     */
    private static final int[] CLOVER_AMPLIFIERS = {1, 2, 1, 0, 1, 0, 0, 1, 0};
    /**
     * Display names for the messages, keyed by effect type.
     */
    private static final Map<PotionEffectType, String> CLOVER_NAMES = Map.of(
        PotionEffectType.SPEED, "Speed II",
        PotionEffectType.STRENGTH, "Strength III",
        PotionEffectType.DOLPHINS_GRACE, "Dolphin's Grace II",
        PotionEffectType.RESISTANCE, "Resistance I",
        PotionEffectType.HEALTH_BOOST, "Health Boost II",
        PotionEffectType.SATURATION, "Saturation I",
        PotionEffectType.REGENERATION, "Regeneration I",
        PotionEffectType.HASTE, "Haste II",
        PotionEffectType.JUMP_BOOST, "Jump Boost I"
    );

    private boolean clover(Player player) {
        AbilityType type = AbilityType.CLOVER;
        int duration = config.getInt(type, "duration");
        // One of the nine effects is chosen uniformly.
        int idx = new java.util.Random().nextInt(CLOVER_TYPES.length);
        PotionEffectType chosen = CLOVER_TYPES[idx];
        // The configured duration is used, with the amplifier at the same index.
        player.addPotionEffect(new PotionEffect(chosen, duration * 20, CLOVER_AMPLIFIERS[idx]));
        AbilityEffects.cloverCast(player);
        player.sendMessage("§aClover granted you " + CLOVER_NAMES.get(chosen) + " for " + duration + "s!");
        return true;
    }

    /** Macer: activates the next hit (or hits over N seconds) as mace smash. */
    private boolean macer(Player player) {
        AbilityType type = AbilityType.MACER;
        // A mode of 1 or more means every hit within a time window; lower means a fixed number of
        // hits.
        int mode = config.getInt(type, "duration-mode");
        UUID id = player.getUniqueId();

        // Duration mode is the one that also records a boss-bar window in markSelfActiveDuration.
        if (mode >= 1) {
            // Duration-based: every hit in the next N seconds is a smash.
            int dur = config.getInt(type, "duration");
            // The hit count is cleared so only the time window applies.
            macerHitsRemaining.remove(id);
            macerActiveUntil.put(id, System.currentTimeMillis() + dur * 1000L);
            player.sendMessage("§6Your next " + dur + " seconds of hits act as mace smashes!");
        } else {
            // Hit-count: the next N melee hits are each a smash.
            int hits = config.getInt(type, "hit-count");
            // The time window is cleared so only the hit count applies.
            macerActiveUntil.remove(id);
            // Overwrites any earlier charges rather than adding to them.
            macerHitsRemaining.put(id, hits);
            player.sendMessage("§6Your next " + hits + " hit" + (hits == 1 ? "" : "s") + " act as mace smashes!");
        }
        AbilityEffects.macerActivate(player);
        return true;
    }

    /** Poisoning: the next melee hit poisons the struck entity. */
    private boolean poisoning(Player player) {
        // Armed until the next eligible melee hit; casting again while armed changes nothing.
        poisonArmed.put(player.getUniqueId(), true);
        AbilityEffects.poisoningCast(player);
        player.sendMessage("§2Your next hit will poison your target!");
        return true;
    }

    /** Gambler: roll between 0 and max-roll; the next hit within the
     *  duration is scaled by roll / (max-roll / 2). Optionally announced
     *  server-wide. */
    private boolean gambler(Player player) {
        AbilityType type = AbilityType.GAMBLER;
        java.util.UUID id = player.getUniqueId();

        // At least 2, so the midpoint below is at least 1 and the multiplier never divides by
        // zero.
        int maxRoll = Math.max(2, config.getInt(type, "max-roll"));
        // The midpoint is integer-halved. For example, a maximum of 10 gives 5, and 11 also gives
        // 5.
        int normal = maxRoll / 2; // Rolls below this are below average
        boolean pityOn  = config.getInt(type, "pity-enabled") >= 1;
        // Pity of at least 1.0, so stacks can only raise the chance of a high roll.
        double pity     = Math.max(1.0, config.getDouble(type, "pity-multiplier"));

        // Each stack = one past below-average roll. The chance of rolling
        // above average starts at 50% and is multiplied by pity-multiplier
        // per stack, capped at 100%.
        int stacks = pityOn ? gamblerPityStacks.getOrDefault(id, 0) : 0;
        // For example, pity 1.5 with 2 stacks gives 0.5 × 2.25 = 1.125, capped to 1.0.
        double probAbove = Math.min(1.0, 0.5 * Math.pow(pity, stacks));

        java.util.Random r = new java.util.Random();
        int roll;
        // First decides high or low, then picks uniformly within that side.
        if (r.nextDouble() < probAbove) {
            // A high roll is normal+1 to maxRoll. For example, normal 5 and max 10 give 6–10.
            roll = normal + 1 + r.nextInt(Math.max(1, maxRoll - normal));
        } else {
            // A low roll is 0 to normal inclusive, so a low-side roll can land exactly on the
            // midpoint.
            roll = r.nextInt(normal + 1);
        }
        // Floor: while any pity stack is held, the roll can never land
        // below pity-min-roll.
        if (pityOn && stacks > 0) {
            // The minimum roll is clamped into 0..maxRoll before it is applied.
            int minR = Math.min(maxRoll, Math.max(0, config.getInt(type, "pity-min-roll")));
            roll = Math.max(roll, minR);
        }

        // Update the pity stack count so the next roll accounts for this
        // one's outcome.
        if (pityOn) {
            // A high roll resets stacks; a low roll adds one; a roll equal to the midpoint leaves
            // them unchanged.
            if (roll > normal) {
                gamblerPityStacks.put(id, 0);
            } else if (roll < normal) {
                gamblerPityStacks.put(id, stacks + 1);
            }
            // roll == normal leaves the stack count untouched.
        }

        // For example, roll 8 with midpoint 5 gives 1.6, and roll 0 gives 0.0 (a hit dealing
        // nothing).
        double multiplier = normal > 0 ? (double) roll / normal : 1.0;
        // A new roll replaces any earlier unused one.
        gamblerArmedMultiplier.put(id, multiplier);
        int window = config.getInt(type, "duration");
        // The next hit must land within this many seconds or onPlayerDealDamage discards the roll.
        gamblerArmedExpiry.put(id, System.currentTimeMillis() + window * 1000L);

        // The roll is shown to everyone only when public-roll is 1 or more; otherwise only the
        // roller sees it.
        boolean shouldPublic = config.getInt(type, "public-roll") >= 1;
        if (shouldPublic) {
            Bukkit.broadcastMessage("§6" + player.getName() + " rolled §e" + roll + "§6/" + maxRoll + "!");
        } else {
            player.sendMessage("§6You rolled §e" + roll + "§6/" + maxRoll + "!");
        }
        AbilityEffects.gamblerRoll(player);
        return true;
    }

    /** Gambler UI hook: how many below-average pity stacks the player has. */
    public int getGamblerPityStacks(Player player) {
        // A read-only view of the stacks for display; it does not change them.
        return gamblerPityStacks.getOrDefault(player.getUniqueId(), 0);
    }

    /** Injection: starts the timed active window. */
    private boolean injectionActivate(Player player) {
        AbilityType type = AbilityType.INJECTION;
        int duration = config.getInt(type, "duration");
        // Sets the timed window that isInjectionActive checks.
        injectionActiveUntil.put(player.getUniqueId(),
            System.currentTimeMillis() + duration * 1000L);
        AbilityEffects.injectionActivate(player);
        player.sendMessage("§cInjection active for " + duration + "s — you deal more damage but take more too!");
        return true;
    }

    /** True when the player has active Injection (timed window or always on in
     *  passive mode). Called from damage handlers. */
    public boolean isInjectionActive(Player player) {
        // Uses the stored assignment, so a Replicated copy of Injection does not count here.
        AbilityType type = abilities.get(player.getUniqueId());
        if (type != AbilityType.INJECTION) return false;
        // In passive mode Injection is always active, with no timestamp needed.
        if (config.getInt(type, "passive-mode") >= 1) return true;
        Long until = injectionActiveUntil.get(player.getUniqueId());
        return until != null && until > System.currentTimeMillis();
    }

    /** Alchemy: raises a hollow cube of the configured block around the
     *  player, ejects untrusted players caught inside, and restores the
     *  original blocks after duration seconds. */
    private boolean alchemy(Player player) {
        AbilityType type = AbilityType.ALCHEMY;
        // Size is the inner half-width of the empty space, at least 1.
        int radius = Math.max(1, config.getInt(type, "size"));
        // Wall depth — how many blocks thick the barrier is.
        int thick = Math.max(1, config.getInt(type, "thickness"));
        // The same number of seconds is used for the message and for the restore delay.
        int duration = config.getInt(type, "duration");
        // The wall material comes from config.
        Material mat = config.getMaterial(type, "block");

        Location center = player.getLocation();
        World world = center.getWorld();
        // The centre is taken in block coordinates.
        int cx = center.getBlockX(), cy = center.getBlockY(), cz = center.getBlockZ();

        // The wall covers Chebyshev distances from radius + 1 to outerRadius.
        int outerRadius = radius + thick;
        java.util.List<Location> changed = new java.util.ArrayList<>();
        java.util.List<BlockData> original = new java.util.ArrayList<>();

        // Scans the whole outer cube. For example, size 3 with thickness 1 walls off distance 4,
        // giving a 9×9×9 shell around a 7×7×7 space.
        for (int x = -outerRadius; x <= outerRadius; x++) {
            for (int y = -outerRadius; y <= outerRadius; y++) {
                for (int z = -outerRadius; z <= outerRadius; z++) {
                    // The inner space is skipped and keeps its blocks, unlike Domain, which clears
                    // its interior.
                    if (Math.max(Math.abs(x), Math.max(Math.abs(y), Math.abs(z))) <= radius) continue;
                    if (Math.max(Math.abs(x), Math.max(Math.abs(y), Math.abs(z))) > outerRadius) continue;
                    Location loc = new Location(world, cx + x, cy + y, cz + z);
                    Block block = loc.getBlock();
                    // Two parallel lists: index i of original is the data for index i of changed.
                    changed.add(loc);
                    original.add(block.getBlockData().clone());
                    // Set without physics so the wall does not trigger neighbour updates.
                    block.setType(mat, false);
                }
            }
        }

        // Eject non-trusted players inside the cavity to just outside the wall.
        for (Player p : world.getPlayers()) {
            // The caster and trusted players may stay inside.
            if (p.equals(player) || isTrustedBy(p, player)) continue;
            Location ploc = p.getLocation();
            int pdx = Math.abs(ploc.getBlockX() - cx);
            int pdy = Math.abs(ploc.getBlockY() - cy);
            int pdz = Math.abs(ploc.getBlockZ() - cz);
            // Inside means within radius on all three axes, measured in whole blocks.
            if (pdx > radius || pdy > radius || pdz > radius) continue;
            // Push them out along the direction from the centre.
            org.bukkit.util.Vector dir = ploc.toVector().subtract(center.toVector());
            // A player exactly at the centre is pushed along +X.
            if (dir.lengthSquared() < 0.0001) dir = new org.bukkit.util.Vector(1, 0, 0);
            dir.normalize();
            // Sent outerRadius + 2 blocks out along their direction, then placed at the caster's
            // height.
            Location eject = center.clone().add(dir.multiply(outerRadius + 2));
            eject.setY(center.getY());
            // Teleported directly rather than pushed.
            p.teleport(eject);
            AbilityEffects.alchemyEject(p);
        }

        AbilityEffects.alchemyCast(center);
        player.sendMessage("§dAlchemical barrier raised for " + duration + " seconds!");

        // After `duration` seconds every wall block gets its saved data back.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            for (int i = 0; i < changed.size(); i++) {
                // Restored without physics, in the order the wall was placed.
                changed.get(i).getBlock().setBlockData(original.get(i), false);
            }
            AbilityEffects.alchemyCollapse(center);
        }, duration * 20L);
        return true;
    }

    // -------------------------------------------------- miner (full-auto)

    /** Miner: starts mining mode for "duration" seconds. In full-auto mode
     *  the looked-at block is mined automatically and the path behind the
     *  miner is sealed; otherwise the player just gets Haste. */
    private boolean minerActivate(Player player) {
        AbilityType type = AbilityType.MINER;
        int duration = config.getInt(type, "duration");
        // Sets the window that tickMiner checks through isMinerActive.
        minerActiveUntil.put(player.getUniqueId(),
            System.currentTimeMillis() + duration * 1000L);
        AbilityEffects.minerActivate(player);
        player.sendMessage("§eMining mode active for " + duration + " seconds!");
        return true;
    }

    private boolean isMinerActive(Player player) {
        // Outside the window tickMiner does nothing.
        Long until = minerActiveUntil.get(player.getUniqueId());
        return until != null && until > System.currentTimeMillis();
    }

    /** Per-player Miner tick. In mining mode, grants Haste or, when full-auto
     *  is enabled, auto-mines the looked-at block and seals the trail behind
     *  the player. */
    public void tickMiner(Player player) {
        AbilityType type = abilities.get(player.getUniqueId());
        // Only Miner holders with an active window go on.
        if (type != AbilityType.MINER) return;
        if (!isMinerActive(player)) return;

        // Config decides between Haste only and auto-mining.
        boolean fullAuto = config.getInt(type, "full-auto-enabled") >= 1;
        if (!fullAuto) {
            // Without full-auto the player only gets Haste III; no
            // auto-mining and no trail sealing.
            if (!player.hasPotionEffect(PotionEffectType.HASTE)) {
                // Haste III (amplifier 2) for 100 ticks, added again only once it has run out.
                player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 100, 2, false, false));
            }
            return;
        }

        UUID id = player.getUniqueId();

        // Throttled auto-mine.
        long now = System.currentTimeMillis();
        // At least 1 tick; one tick is counted as 50 ms. For example, 4 ticks give 200 ms between
        // mines.
        int intervalTicks = Math.max(1, config.getInt(type, "mine-interval-ticks"));
        Long next = minerNextMine.get(id);
        if (next == null || now >= next) {
            // The next time is stamped before mining, so a failed ray or unminable block still
            // waits the full interval.
            minerNextMine.put(id, now + intervalTicks * 50L);
            // Mine whatever the player's ray-trace is actually sitting on.
            Material refillMat = config.getMaterial(type, "refill-block");
            // Reach is in blocks.
            double reach = config.getDouble(type, "mine-reach");
            Location eye = player.getEyeLocation();
            org.bukkit.util.Vector dir = eye.getDirection();

            org.bukkit.util.RayTraceResult hit = player.getWorld()
                .rayTraceBlocks(eye, dir, reach, org.bukkit.FluidCollisionMode.NEVER, true);
            // Only a block actually hit by the ray is mined; liquids are ignored because fluid
            // collision is NEVER.
            if (hit != null && hit.getHitBlock() != null) {
                Block target = hit.getHitBlock();
                // Unbreakable and protected block types are skipped.
                if (isMinable(target)) {
                    // Copied before breaking so the effect can show the block as it was.
                    org.bukkit.block.data.BlockData brokenData = target.getBlockData().clone();
                    // Broken naturally with the main-hand item, so it drops what that tool would
                    // normally get.
                    target.breakNaturally(player.getInventory().getItemInMainHand());
                    AbilityEffects.minerMine(target.getLocation(), brokenData);
                }
            }

            // Record the player's current block and seal trail positions
            // that are 2 or more blocks away from the player.
            java.util.Deque<Location> dq = minerTrail.computeIfAbsent(id, k -> new java.util.ArrayDeque<>());
            // Snapped to the block grid so positions compare by block.
            Location here = player.getLocation().getBlock().getLocation();
            // A position is added only when the player enters a new block, so standing still does
            // not fill the trail.
            Location last = dq.peekLast();
            if (last == null || last.getBlockX() != here.getBlockX()
                    || last.getBlockY() != here.getBlockY()
                    || last.getBlockZ() != here.getBlockZ()) {
                dq.addLast(here);
            }
            // An iterator is used so entries can be removed while looping.
            java.util.Iterator<Location> it = dq.iterator();
            while (it.hasNext()) {
                Location p = it.next();
                int dx = Math.abs(p.getBlockX() - here.getBlockX());
                int dy = Math.abs(p.getBlockY() - here.getBlockY());
                int dz = Math.abs(p.getBlockZ() - here.getBlockZ());
                // Positions within 1 block on every axis are kept, so the blocks around the player
                // stay open.
                if (Math.max(dx, Math.max(dy, dz)) < 2) continue;
                // Seal both the feet and head block of this trail segment.
                for (int dyOff = 0; dyOff <= 1; dyOff++) {
                    // Fills both the foot and the head block of each old position, resealing a
                    // 2-high tunnel.
                    Block trailBlock = p.clone().add(0, dyOff, 0).getBlock();
                    // Only AIR is filled, so water, torches and other blocks in the tunnel stay.
                    if (trailBlock.getType() == Material.AIR) {
                        trailBlock.setType(refillMat, false);
                    }
                }
                // Each position is removed after sealing, so it is never handled twice.
                it.remove();
            }
        }

    }

    private boolean isMinable(Block b) {
        org.bukkit.Material t = b.getType();
        if (t.isAir() || !t.isBlock()) return false;
        // Negative hardness marks unbreakable blocks.
        if (t.getHardness() < 0) return false;                        // Unbreakable blocks.
        if (t == org.bukkit.Material.BEDROCK
         || t == org.bukkit.Material.BARRIER
         || t == org.bukkit.Material.END_PORTAL_FRAME
         || t == org.bukkit.Material.END_PORTAL
         || t == org.bukkit.Material.END_GATEWAY
         || t == org.bukkit.Material.COMMAND_BLOCK
         || t == org.bukkit.Material.STRUCTURE_BLOCK
         || t == org.bukkit.Material.JIGSAW
         || t == org.bukkit.Material.WATER
         || t == org.bukkit.Material.LAVA) {
            return false;
        }
        // Anything not excluded above can be mined.
        return true;
    }

    // ------------------------------------------- summoner

    /** Rolls the minion level uniformly from 1 to 10. */
    private int rollSummonLevel(Player player, AbilityType type) {
        java.util.Random r = new java.util.Random();
        // Uniform from 1 to 10; the player and type arguments do not affect the roll.
        return 1 + r.nextInt(10);
    }

    /** Summoner: spawn a squad/minion and lock them to the player. */
    private boolean summon(Player player) {
        AbilityType type = AbilityType.SUMMONER;
        // Level decides which squad spawns.
        int level = rollSummonLevel(player, type);
        // Squads spawn at the owner's position.
        java.util.List<org.bukkit.entity.LivingEntity> squad = spawnSquadForLevel(player, level);

        double healthMul = config.getDouble(type, "health-multiplier");
        double damageMul = config.getDouble(type, "damage-multiplier");
        double speedMul  = config.getDouble(type, "speed-multiplier");
        int lifetime     = config.getInt(type, "lifetime");
        // All mobs of one summon share one expiry time.
        long until       = System.currentTimeMillis() + lifetime * 1000L;

        // Each mob is registered, buffed and given a despawn task.
        for (org.bukkit.entity.LivingEntity mob : squad) {
            UUID mid = mob.getUniqueId();
            summonOwner.put(mid, player.getUniqueId());
            summonExpiry.put(mid, until);
            // Keeps the minion from despawning by distance.
            mob.setRemoveWhenFarAway(false);

            // Health
            org.bukkit.attribute.AttributeInstance hp =
                mob.getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH);
            if (hp != null) {
                // At least 1 health. For example, 30 × 1.5 = 45, and the current health is set to
                // the new maximum.
                hp.setBaseValue(Math.max(1, hp.getBaseValue() * healthMul));
                // Sets health to the new maximum.
                mob.setHealth(hp.getValue());
            }

            // Movement Speed
            org.bukkit.attribute.AttributeInstance mv =
                mob.getAttribute(org.bukkit.attribute.Attribute.MOVEMENT_SPEED);
            if (mv != null) {
                // Movement speed scales the base value.
                mv.setBaseValue(mv.getBaseValue() * speedMul);
            }

            // Scale the per-minion damage used by the summon tick.
            double base = summonDamage.getOrDefault(mid, 3.0);
            // spawnMob already stored damage × 1.05, so this multiplies that; 3.0 is used only if
            // nothing was stored. For example, a level 3 skeleton gives 9 × 1.05 = 9.45 ×
            // damageMul.
            summonDamage.put(mid, base * damageMul);

            // The Warden deals its own attack damage, so scale the attribute.
            if (mob instanceof org.bukkit.entity.Warden) {
                // The Warden's damage is scaled on its attribute, because tickSummons does not
                // deal stored damage for it.
                org.bukkit.attribute.AttributeInstance dmg =
                    mob.getAttribute(org.bukkit.attribute.Attribute.ATTACK_DAMAGE);
                if (dmg != null) dmg.setBaseValue(dmg.getBaseValue() * damageMul);
            }

            // Despawn
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // The despawn task removes the mob if it still exists and clears all four tracking
                // maps.
                if (mob.isValid()) mob.remove();
                summonOwner.remove(mid);
                summonDamage.remove(mid);
                summonNextAttack.remove(mid);
                summonExpiry.remove(mid);
            }, lifetime * 20L);
        }
        AbilityEffects.summonerCast(player);
        // Tells the player the level; the name is plural when the squad has more than one mob.
        player.sendMessage("§dYou summoned a level " + level + " minion" + (squad.size() > 1 ? "s" : "") + "!");
        return true;
    }

    // Short aliases so the table below stays readable.
    private static final org.bukkit.enchantments.Enchantment SHARPNESS =
        org.bukkit.enchantments.Enchantment.SHARPNESS;
    private static final org.bukkit.enchantments.Enchantment PROTECTION =
        org.bukkit.enchantments.Enchantment.PROTECTION;
    private static final org.bukkit.enchantments.Enchantment POWER =
        org.bukkit.enchantments.Enchantment.POWER;
    private static final org.bukkit.enchantments.Enchantment PIERCING =
        org.bukkit.enchantments.Enchantment.PIERCING;

    /** Builds the squad for a summon level. */
    private java.util.List<org.bukkit.entity.LivingEntity> spawnSquadForLevel(
            Player p, int level) {
        java.util.List<org.bukkit.entity.LivingEntity> list = new java.util.ArrayList<>();
        // Each case picks mob types, health, damage and gear for one level.
        switch (level) {
            case 1: {
                // A single chicken in enchanted diamond armor with a stone sword.
                org.bukkit.entity.LivingEntity c = spawnMob(p, org.bukkit.entity.EntityType.CHICKEN, 14, 4, "Kappa");
                equip(c,
                    gear(org.bukkit.Material.DIAMOND_HELMET, PROTECTION, 1),
                    gear(org.bukkit.Material.DIAMOND_CHESTPLATE, PROTECTION, 1),
                    gear(org.bukkit.Material.DIAMOND_LEGGINGS, PROTECTION, 1),
                    gear(org.bukkit.Material.DIAMOND_BOOTS, PROTECTION, 1),
                    gear(org.bukkit.Material.STONE_SWORD, SHARPNESS, 2));
                list.add(c);
                break;
            }
            case 2: {
                String[] names = {"Onryo", "Gaki"};
                // Two zombies with leather helmet and chestplate only.
                for (int i = 0; i < 2; i++) {
                    org.bukkit.entity.LivingEntity z = spawnMob(p, org.bukkit.entity.EntityType.ZOMBIE, 24, 7, names[i]);
                    equip(z,
                        gear(org.bukkit.Material.LEATHER_HELMET, PROTECTION, 2),
                        gear(org.bukkit.Material.LEATHER_CHESTPLATE, PROTECTION, 2),
                        null,
                        null,
                        gear(org.bukkit.Material.WOODEN_SWORD, SHARPNESS, 2));
                    list.add(z);
                }
                break;
            }
            case 3: {
                org.bukkit.entity.LivingEntity s = spawnMob(p, org.bukkit.entity.EntityType.SKELETON, 30, 9, "Gashadokuro");
                equip(s,
                    gear(org.bukkit.Material.IRON_HELMET, PROTECTION, 2),
                    null, null, null,
                    gear(org.bukkit.Material.BOW, POWER, 2));
                list.add(s);
                break;
            }
            case 4: {
                String[] names = {"Tsuchigumo", "Jorogumo", "Ame-onna"};
                for (int i = 0; i < 3; i++) {
                    org.bukkit.entity.LivingEntity sp = spawnMob(p, org.bukkit.entity.EntityType.SPIDER, 18, 7, names[i]);
                    list.add(sp);
                }
                break;
            }
            case 5: {
                org.bukkit.entity.LivingEntity z = spawnMob(p, org.bukkit.entity.EntityType.ZOMBIE, 26, 8, "Oni");
                equip(z,
                    gear(org.bukkit.Material.IRON_HELMET, PROTECTION, 2),
                    gear(org.bukkit.Material.IRON_CHESTPLATE, PROTECTION, 2),
                    gear(org.bukkit.Material.IRON_LEGGINGS, PROTECTION, 2),
                    gear(org.bukkit.Material.IRON_BOOTS, PROTECTION, 2),
                    gear(org.bukkit.Material.IRON_SWORD, SHARPNESS, 2));
                list.add(z);
                org.bukkit.entity.LivingEntity s = spawnMob(p, org.bukkit.entity.EntityType.SKELETON, 26, 8, "Hone-onna");
                equip(s,
                    gear(org.bukkit.Material.IRON_HELMET, PROTECTION, 2),
                    gear(org.bukkit.Material.IRON_CHESTPLATE, PROTECTION, 2),
                    gear(org.bukkit.Material.IRON_LEGGINGS, PROTECTION, 2),
                    gear(org.bukkit.Material.IRON_BOOTS, PROTECTION, 2),
                    gear(org.bukkit.Material.BOW, POWER, 2));
                list.add(s);
                break;
            }
            case 6: {
                String[] names = {"Tengu", "Karasu-Tengu"};
                for (int i = 0; i < 2; i++) {
                    org.bukkit.entity.LivingEntity pillager = spawnMob(p, org.bukkit.entity.EntityType.PILLAGER, 24, 8, names[i]);
                    equip(pillager, null, null, null, null,
                        gear(org.bukkit.Material.CROSSBOW, PIERCING, 1));
                    list.add(pillager);
                }
                break;
            }
            case 7: {
                org.bukkit.entity.LivingEntity v = spawnMob(p, org.bukkit.entity.EntityType.VINDICATOR, 32, 14, "Shuten-doji");
                equip(v, null, null, null, null,
                    gear(org.bukkit.Material.NETHERITE_AXE, SHARPNESS, 2));
                list.add(v);
                break;
            }
            case 8: {
                String[] names = {"Gonggong", "Chi You"};
                for (int i = 0; i < 2; i++) {
                    org.bukkit.entity.LivingEntity r = spawnMob(p, org.bukkit.entity.EntityType.RAVAGER, 52.5, 11, names[i]);
                    list.add(r);
                }
                break;
            }
            case 9: {
                String[] names = {"Taotie", "Nian"};
                for (int i = 0; i < 2; i++) {
                    org.bukkit.entity.LivingEntity v = spawnMob(p, org.bukkit.entity.EntityType.VINDICATOR, 30, 11, names[i]);
                    equip(v, null, null, null, null,
                        gear(org.bukkit.Material.IRON_AXE, SHARPNESS, 2));
                    list.add(v);
                }
                org.bukkit.entity.LivingEntity pill = spawnMob(p,
                    org.bukkit.entity.EntityType.PILLAGER, 24, 8, "Jiangshi");
                equip(pill, null, null, null, null,
                    gear(org.bukkit.Material.CROSSBOW, PIERCING, 1));
                list.add(pill);
                org.bukkit.entity.LivingEntity rav = spawnMob(p,
                    org.bukkit.entity.EntityType.RAVAGER, 42, 16, "Nue");
                list.add(rav);
                break;
            }
            case 10: {
                double warDmg = 18 * 1.05;
                org.bukkit.entity.LivingEntity w = spawnMob(p,
                    org.bukkit.entity.EntityType.WARDEN, 150, warDmg, "Jello");
                org.bukkit.attribute.AttributeInstance scale =
                    w.getAttribute(org.bukkit.attribute.Attribute.SCALE);
                // Scales the Warden's model and hitbox up.
                if (scale != null) scale.setBaseValue(1.72);
                org.bukkit.attribute.AttributeInstance dmg =
                    w.getAttribute(org.bukkit.attribute.Attribute.ATTACK_DAMAGE);
                if (dmg != null) dmg.setBaseValue(warDmg);
                org.bukkit.attribute.AttributeInstance spd =
                    w.getAttribute(org.bukkit.attribute.Attribute.MOVEMENT_SPEED);
                // The Warden moves 10% faster than its default.
                if (spd != null) spd.setBaseValue(spd.getBaseValue() * 1.1);
                list.add(w);
                break;
            }
            default:
                break;
        }
        // Any level outside 1–10 returns an empty list.
        return list;
    }

    /** Makes an enchanted item stack quickly. */
    private org.bukkit.inventory.ItemStack gear(org.bukkit.Material mat,
                                                 org.bukkit.enchantments.Enchantment ench,
                                                 int level) {
        // Each call builds a new stack of one item.
        org.bukkit.inventory.ItemStack item = new org.bukkit.inventory.ItemStack(mat);
        org.bukkit.inventory.meta.ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // The last argument allows levels above the enchantment's normal maximum.
            meta.addEnchant(ench, level, true);
            item.setItemMeta(meta);
        }
        return item;
    }

    /** Spawns a single mob and stores its damage (with a 1.05× bump) per
     *  entity in {@link #summonDamage}. */
    private org.bukkit.entity.LivingEntity spawnMob(Player owner,
                                                     org.bukkit.entity.EntityType type,
                                                     double hp, double damage, String name) {
        // Every mob spawns at the owner's exact location.
        Location loc = owner.getLocation();
        org.bukkit.entity.LivingEntity mob = (org.bukkit.entity.LivingEntity)
            loc.getWorld().spawnEntity(loc, type);
        // Names are set but hidden unless looked at directly.
        mob.setCustomName(name);
        mob.setCustomNameVisible(false);

        // Explicit HP override regardless of the mob's natural default.
        if (hp > 0) {
            // When hp > 0 the max and current health are set to hp, replacing the mob's default.
            org.bukkit.attribute.AttributeInstance hpAttr =
                mob.getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH);
            if (hpAttr != null) {
                hpAttr.setBaseValue(hp);
                mob.setHealth(hp);
            }
        }

        // Store with a 1.05× damage multiplier.
        summonDamage.put(mob.getUniqueId(), damage * 1.05);

        // Zombies are forced to be adults.
        if (mob instanceof org.bukkit.entity.Zombie z) z.setBaby(false);
        // Boss mobs have all viewers removed from their boss bar, so no bar is shown.
        if (mob instanceof org.bukkit.entity.Boss b) b.getBossBar().removeAll();
        return mob;
    }

    /** Writes equipment onto a living mob with 0% drop chance. Null slots
     *  are left unchanged. */
    private void equip(org.bukkit.entity.LivingEntity mob,
                       org.bukkit.inventory.ItemStack head,
                       org.bukkit.inventory.ItemStack chest,
                       org.bukkit.inventory.ItemStack legs,
                       org.bukkit.inventory.ItemStack feet,
                       org.bukkit.inventory.ItemStack hand) {
        // Mobs without an equipment holder are left as they are.
        org.bukkit.inventory.EntityEquipment eq = mob.getEquipment();
        // Mobs without equipment keep nothing.
        if (eq == null) return;
        if (head  != null) { eq.setHelmet(head); }
        if (chest != null) { eq.setChestplate(chest); }
        if (legs  != null) { eq.setLeggings(legs); }
        if (feet  != null) { eq.setBoots(feet); }
        if (hand  != null) { eq.setItemInMainHand(hand); }
        // All equipped slots are set to drop nothing.
        eq.setHelmetDropChance(0.0f);
        eq.setChestplateDropChance(0.0f);
        eq.setLeggingsDropChance(0.0f);
        eq.setBootsDropChance(0.0f);
        eq.setItemInMainHandDropChance(0.0f);
    }

    /**
     * Returns null for mobs not spawned by Summoner.
     */
    public UUID getSummonOwner(UUID mobId) { return summonOwner.get(mobId); }
    /**
     * True only while the minion is tracked.
     */
    public boolean isTrackedSummon(UUID mobId) { return summonOwner.containsKey(mobId); }

    /** True while a minion's damage is being applied, so damage handlers
     *  can tell minion hits apart. */
    public boolean isDealingSummonDamage() { return dealingSummonDamage; }

    /** Periodic minion update: removes expired or invalid minions, throttles
     *  Withers, and moves minions toward / attacks the nearest untrusted
     *  player within the leash range. */
    public void tickSummons() {
        // Returns at once when no minions exist.
        if (summonOwner.isEmpty()) return;
        AbilityType type = AbilityType.SUMMONER;
        long now = System.currentTimeMillis();
        // Minions only go after untrusted players within this range of the mob.
        double leashRadius = config.getDouble(type, "leash-range");
        double attackRadius = config.getDouble(type, "attack-range");
        int damageInterval = config.getInt(type, "attack-interval");

        // Iterates over a copy so entries can be removed inside the loop.
        for (java.util.Map.Entry<UUID, UUID> entry : new java.util.HashMap<>(summonOwner).entrySet()) {
            UUID mid = entry.getKey();
            UUID ownerId = entry.getValue();
            org.bukkit.entity.Entity e = Bukkit.getEntity(mid);
            // Drop tracking for minions that no longer exist.
            if (!(e instanceof org.bukkit.entity.Mob mob) || mob.isDead() || !mob.isValid()) {
                // Dead or missing minions are dropped from all four maps.
                summonOwner.remove(mid);
                summonDamage.remove(mid);
                summonNextAttack.remove(mid);
                summonExpiry.remove(mid);
                continue;
            }

            // Remove minions whose lifetime has run out.
            Long expiry = summonExpiry.get(mid);
            // Expired minions are removed here as well as by the despawn task, whichever runs
            // first.
            if (expiry != null && now >= expiry) {
                mob.remove();
                summonOwner.remove(mid);
                summonDamage.remove(mid);
                summonNextAttack.remove(mid);
                summonExpiry.remove(mid);
                continue;
            }

            // Withers have their target cleared every fifth call.
            if (mob instanceof org.bukkit.entity.Wither wither) {
                throttleWitherAttack(wither);
            }

            org.bukkit.entity.Player owner = Bukkit.getPlayer(ownerId);
            // When the owner is offline the minion stays idle until it expires.
            if (owner == null) continue;

            // Find the best target (untrusted, within leash radius).
            org.bukkit.entity.Player best = findNearestUntrustedTarget(
                mob, owner, leashRadius);
            // With no target in range the minion is left to its own behaviour.
            if (best == null) continue;
            // Distance is compared squared with the attack range.
            double dsq = mob.getLocation().distanceSquared(best.getLocation());

            // The Warden relies on its own attack; everyone else deals the
            // stored damage every attack-interval.
            boolean isWarden = mob instanceof org.bukkit.entity.Warden;
            // Within attack range the minion stops pathing; outside it walks to the target.
            if (dsq <= attackRadius * attackRadius) {
                if (!isWarden) {
                    Long next = summonNextAttack.get(mid);
                    if (next == null || now >= next) {
                        // Uses the stored per-minion damage, falling back to 3.0.
                        double dmg = summonDamage.getOrDefault(mid, 3.0);
                        // The flag is true only for this synchronous damage call, so listeners can
                        // tell minion hits apart.
                        dealingSummonDamage = true;
                        best.damage(dmg, mob);
                        dealingSummonDamage = false;
                        AbilityEffects.summonerAttack(best.getLocation());
                        // The interval is in ticks at 50 ms each. For example, 20 ticks means once
                        // a second.
                        summonNextAttack.put(mid, now + damageInterval * 50L);
                    }
                }
                // Stops pathing so the minion does not push into the target.
                mob.getPathfinder().stopPathfinding();
            } else {
                // Walks toward the target at normal speed.
                mob.getPathfinder().moveTo(best, 1.0);
            }
        }
    }

    /** Keeps summoned Withers hovering close to the ground. */
    public void tickWitherHeight() {
        if (summonOwner.isEmpty()) return;
        // Only Withers in the tracked minion set are adjusted.
        for (java.util.UUID mid : summonOwner.keySet()) {
            org.bukkit.entity.Entity e = Bukkit.getEntity(mid);
            if (!(e instanceof org.bukkit.entity.Wither w) || !w.isValid()) continue;
            // Called for each valid Wither.
            softClampWitherHeight(w);
        }
    }

    /** Nudges the Wither down when it is more than 3 blocks above the ground
     *  and up when it is less than 1 block above it. Does nothing if no
     *  ground is found within 30 blocks. */
    private void softClampWitherHeight(org.bukkit.entity.Wither wither) {
        org.bukkit.Location loc = wither.getLocation();
        org.bukkit.block.Block ground = loc.getBlock();
        int searchDepth = 30;
        int scanned = 0;
        // Scans down from the Wither through passable blocks, at most 30.
        for (; scanned < searchDepth && ground.isPassable(); scanned++) {
            ground = ground.getRelative(org.bukkit.block.BlockFace.DOWN);
        }
        // No solid block within 30 means nothing is changed.
        if (scanned >= searchDepth) return; // No ground within reach.
        // The top of the ground block.
        double groundY = ground.getY() + 1;   // Block top-face
        double relHeight = loc.getY() - groundY;

        org.bukkit.util.Vector vel = wither.getVelocity();
        // For example, 5 blocks up caps vertical speed at -0.35; 0.5 blocks up raises it to at
        // least 0.35.
        if (relHeight > 3.0) {
            // Too high — nudge downward.
            wither.setVelocity(new org.bukkit.util.Vector(
                vel.getX(),
                Math.min(vel.getY(), -0.35),
                vel.getZ()));
        } else if (relHeight < 1.0) {
            // Too low — nudge upward.
            wither.setVelocity(new org.bukkit.util.Vector(
                vel.getX(),
                Math.max(vel.getY(), 0.35),
                vel.getZ()));
        }
    }

    /** Clears the Wither's target on every 5th call so its attacks are
     *  throttled. */
    private void throttleWitherAttack(org.bukkit.entity.Wither wither) {
        UUID mid = wither.getUniqueId();
        // A per-Wither call count that goes up by one each tick.
        int cycle = witherThrottleCounter.merge(mid, 1, Integer::sum);
        // Every fifth call the Wither's target is cleared.
        if (cycle % 5 == 0) {
            wither.setTarget(null);
        }
    }

    private org.bukkit.entity.Player findNearestUntrustedTarget(
            org.bukkit.entity.Mob mob, Player owner, double radius) {
        // Picks the nearest untrusted player other than the owner.
        org.bukkit.entity.Player best = null;
        double bestD = Double.MAX_VALUE;
        for (org.bukkit.entity.Player p : mob.getWorld().getPlayers()) {
            if (p.equals(owner)) continue;
            if (isTrustedBy(p, owner)) continue;
            double dsq = mob.getLocation().distanceSquared(p.getLocation());
            // Players beyond the radius are skipped.
            if (dsq > radius * radius) continue;
            if (dsq < bestD) { bestD = dsq; best = p; }
        }
        return best;
    }

    // ---------------------------------------------------- piercing + copy

    public boolean isPierced(Player p) {
        // The pierce ends at the exact stored millisecond, since the comparison is strict.
        Long until = piercedUntil.get(p.getUniqueId());
        return until != null && until > System.currentTimeMillis();
    }

    /** Called from the damage event: if the victim is pierced, shrink the
     *  armor's damage reduction by the pierce percent. */
    public void applyPiercingToDamage(Player victim, EntityDamageEvent event) {
        // Only active pierces have an effect.
        if (!isPierced(victim)) return;
        // Damage without an armor modifier is left unchanged.
        if (!event.isApplicable(EntityDamageEvent.DamageModifier.ARMOR)) return;
        // Defaults to 1.0, full removal, if the percent is missing.
        double reduce = piercedPercent.getOrDefault(victim.getUniqueId(), 1.0);
        double oldArmor = event.getDamage(EntityDamageEvent.DamageModifier.ARMOR);
        // For example, an armor value of -5 with a reduce of 0.4 becomes -3, so 2 more damage gets
        // through.
        event.setDamage(EntityDamageEvent.DamageModifier.ARMOR, oldArmor * (1.0 - reduce));
    }

    /** Replicated: copy the ability of the nearest player in the same world
     *  and activate it, or borrow it temporarily if it is passive. */
    private boolean doReplicate(Player player) {
        Player best = null;
        double bestD = Double.MAX_VALUE;
        // Searches only the caster's world, with no distance limit.
        for (Player p : player.getWorld().getPlayers()) {
            if (p.equals(player)) continue;
            AbilityType t = abilities.get(p.getUniqueId());
            if (t == null) continue;
            // Other Replicated players are skipped so copies do not chain.
            if (t == AbilityType.REPLICATED) continue;
            double d = p.getLocation().distanceSquared(player.getLocation());
            if (d < bestD) { bestD = d; best = p; }
        }
        if (best == null) {
            player.sendMessage("§cNo nearby ability to copy.");
            return false;
        }
        // Reads the chosen player's real assignment.
        AbilityType copied = abilities.get(best.getUniqueId());
        player.sendMessage("§dCopied " + copied.display() + " from " + best.getName());
        AbilityEffects.replicated(player);
        // Active abilities are used at once through activate; passive ones and Immortal are
        // borrowed for a while instead.
        if (!copied.isPassiveOnly() && copied != AbilityType.IMMORTAL) {
            // A copy that fails (e.g. no target) fails the activation, so the cooldown is refunded.
            return activate(player, copied);
        } else {
            // For passive copies, flag the identity temporarily.
            int passiveSec = config.getInt(AbilityType.REPLICATED, "passive-duration");
            // A later copy replaces an earlier one.
            replicatedCopy.put(player.getUniqueId(), copied);
            // The borrowed copy is removed after passive-duration seconds.
            Bukkit.getScheduler().runTaskLater(plugin, () ->
                replicatedCopy.remove(player.getUniqueId()), passiveSec * 20L);
        }
        return true;
    }

    /** Returns the ability used for resolution, including any active copy. */
    public AbilityType getEffectiveType(Player player) {
        // A Replicated copy takes priority over the real assignment.
        AbilityType copy = replicatedCopy.get(player.getUniqueId());
        return copy != null ? copy : abilities.get(player.getUniqueId());
    }

    // ------------------------------------------------ ability swap on death

    public void offerSwap(Player killer, Player victim) {
        // Only one offer per killer; a newer kill replaces the older offer.
        pendingDeathOffer.put(killer.getUniqueId(), victim.getUniqueId());
        // The killer is told how to accept or decline.
        killer.sendMessage("§eYou have killed " + victim.getName() + "! " +
                "Swap abilities? §a/ability yes §7| §c/ability no §7(expires in 1m)");
        // After 1200 ticks (60 s) the offer is removed, but only if it still names this victim.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            UUID cur = pendingDeathOffer.get(killer.getUniqueId());
            if (cur != null && cur.equals(victim.getUniqueId())) {
                pendingDeathOffer.remove(killer.getUniqueId());
                killer.sendMessage("§7Ability swap offer expired.");
            }
        }, 1200L);
    }

    public boolean hasPendingOffer(Player killer) {
        // True while an unexpired offer is waiting.
        return pendingDeathOffer.containsKey(killer.getUniqueId());
    }

    public boolean resolveSwap(Player killer, boolean accept) {
        // The offer is removed first, so accepting or declining both use it up.
        UUID victimId = pendingDeathOffer.remove(killer.getUniqueId());
        if (victimId == null) return false;
        // Declining returns true because an offer existed.
        if (!accept) return true;

        AbilityType mine = abilities.get(killer.getUniqueId());
        AbilityType theirs = abilities.get(victimId);
        // Each takes the other's ability, or none if the other had none, so no ability is held
        // twice.
        if (theirs != null) abilities.put(killer.getUniqueId(), theirs);
        else abilities.remove(killer.getUniqueId());
        if (mine != null) abilities.put(victimId, mine);
        else abilities.remove(victimId);
        // The killer's cooldown is cleared so the new ability can be used at once.
        cooldownExpiry.remove(killer.getUniqueId());
        // Writes the new assignments to players.yml.
        savePlayerData();
        return true;
    }
}
