// Stand-in of the server: health, attributes, potion effects that count down, equipment, the damage
// pipeline (armour, shield, wear, death) and a melee hit.
package standin;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDamageEvent.DamageModifier;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.RayTraceResult;

public class LivingImpl extends EntityImpl implements LivingEntity {
    private static final Random RANDOM = new Random();
    private static final EquipmentSlot[] ARMOR_SLOTS =
            {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
    private static final int[] ARMOR_INDEX =
            {InventoryImpl.BOOTS, InventoryImpl.LEGS, InventoryImpl.CHEST, InventoryImpl.HEAD};

    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    protected final InventoryImpl equipment = InventoryImpl.personal();
    private double health;
    private boolean dead;
    private PlayerImpl killer;
    private boolean gliding;

    LivingImpl(WorldImpl world, UUID id, Location location, String kind, double width, double height,
               double maxHealth, double attackDamage, double movementSpeed) {
        super(world, id, location, kind, width, height);
        attributes.put(Attribute.MAX_HEALTH, new AttributeInstance(maxHealth));
        attributes.put(Attribute.ATTACK_SPEED, new AttributeInstance(4.0));
        attributes.put(Attribute.ATTACK_DAMAGE, new AttributeInstance(attackDamage));
        attributes.put(Attribute.MOVEMENT_SPEED, new AttributeInstance(movementSpeed));
        attributes.put(Attribute.SCALE, new AttributeInstance(1.0));
        health = maxHealth;
    }

    double scale() {
        return attributes.get(Attribute.SCALE).getValue();
    }

    double maxHealth() {
        return attributes.get(Attribute.MAX_HEALTH).getValue();
    }

    @Override
    public void damage(double amount, Entity source) {
        hurt(amount, source, source instanceof Projectile ? DamageCause.PROJECTILE
                : source != null ? DamageCause.ENTITY_ATTACK : DamageCause.CUSTOM);
    }

    /**
     * Offers the damage to the listeners as a damage event (by an entity when there is a damager) with, for a
     * player, a BLOCKING modifier (all of it while a raised shield faces the damager, else 0) and an ARMOR one
     * from worn armour; then, unless cancelled, wears armour, shield and weapon, lets an axe disable a shield
     * that blocked, takes the final damage off the health and dies at 0. True when the damage went through.
     */
    public boolean hurt(double amount, Entity damager, DamageCause cause) {
        if (!isValid() || isInvulnerable()) return false;
        Map<DamageModifier, Double> modifiers = new EnumMap<>(DamageModifier.class);
        modifiers.put(DamageModifier.BASE, amount);
        double blocked = 0;
        if (this instanceof PlayerImpl p) {
            if (damager != null && p.isBlocking() && p.faces(damager.getLocation())) blocked = -amount;
            modifiers.put(DamageModifier.BLOCKING, blocked);
        }
        int armor = armorPoints();
        if (armor > 0 && cause != DamageCause.FALL) {
            // A flat 4% per armour point, capped at 20 points: 10 damage against 15 points gives
            // -6. The game's formula also counts toughness and lets armour count for less as the
            // damage grows.
            modifiers.put(DamageModifier.ARMOR, -(amount + blocked) * Math.min(20, armor) * 0.04);
        }
        EntityDamageEvent event = damager != null
                ? new EntityDamageByEntityEvent(damager, this, cause, modifiers)
                : new EntityDamageEvent(this, cause, modifiers);
        call(event);
        if (event.isCancelled() || !isValid()) return false;

        PlayerImpl attacker = damager instanceof PlayerImpl p ? p
                : damager instanceof Projectile pr && pr.getShooter() instanceof PlayerImpl s ? s : null;
        if (this instanceof PlayerImpl victim) {
            if (event.getDamage(DamageModifier.BLOCKING) < 0) {
                if (damager instanceof PlayerImpl a && a.getInventory().getItemInMainHand().getType().name().endsWith("_AXE")) {
                    victim.setCooldown(Material.SHIELD, 100);
                }
                if (event.getDamage() >= 3) victim.wear(victim.shield(), 1 + (int) event.getDamage());
            }
            if (event.isApplicable(DamageModifier.ARMOR)) {
                for (int slot : ARMOR_INDEX) victim.wear(equipment.getItem(slot), Math.max(1, (int) (event.getDamage() / 4)));
            }
        }
        if (damager instanceof PlayerImpl a && cause == DamageCause.ENTITY_ATTACK) {
            a.wear(a.getInventory().getItem(0), 1);
        }
        if (attacker != null) killer = attacker;
        // No knockback is given here, though the server pushes a living entity back when another
        // entity hits it.
        health = Math.max(0, health - Math.max(0, event.getFinalDamage()));
        if (health <= 0) die();
        return true;
    }

    /** A melee hit on the victim with what this entity holds. */
    public boolean attack(LivingEntity victim) {
        return ((LivingImpl) victim).hurt(meleeDamage(), this, DamageCause.ENTITY_ATTACK);
    }

    double meleeDamage() {
        return attributes.get(Attribute.ATTACK_DAMAGE).getValue();
    }

    /** A fall from the given height: a point of damage for each block beyond three. */
    public void fall(float blocks) {
        setFallDistance(blocks);
        double damage = Math.ceil(blocks - 3);
        if (damage > 0) hurt(damage, null, DamageCause.FALL);
        setFallDistance(0);
    }

    private int armorPoints() {
        int points = 0;
        for (int slot : ARMOR_INDEX) {
            ItemStack item = equipment.getItem(slot);
            if (item != null) points += armorPoints(item.getType());
        }
        return points;
    }

    private static int armorPoints(Material type) {
        String n = type.name();
        if (type == Material.TURTLE_HELMET) return 2;
        int slot = n.endsWith("_HELMET") ? 0 : n.endsWith("_CHESTPLATE") ? 1 : n.endsWith("_LEGGINGS") ? 2
                : n.endsWith("_BOOTS") ? 3 : -1;
        if (slot < 0) return 0;
        int[] points = switch (n.substring(0, n.indexOf('_'))) {
            case "LEATHER" -> new int[] {1, 3, 2, 1};
            case "IRON" -> new int[] {2, 6, 5, 2};
            case "DIAMOND", "NETHERITE" -> new int[] {3, 8, 6, 3};
            // Chainmail and gold armour get 1 point a piece here, though the game gives them more
            // for every piece but the boots.
            default -> new int[] {1, 1, 1, 1};
        };
        return points[slot];
    }

    void die() {
        dead = true;
        health = 0;
        // A dying player drops nothing and no experience here. In the server, unless the inventory
        // is kept, a player drops the inventory and some experience.
        List<ItemStack> drops = new ArrayList<>(this instanceof Player ? List.of() : deathDrops());
        EntityDeathEvent event = this instanceof PlayerImpl p
                ? new PlayerDeathEvent(p, drops, 0)
                : new EntityDeathEvent(this, drops, kind().equals("CHICKEN") ? 1 : 5);
        call(event);
        for (ItemStack drop : event.getDrops()) world.dropItemNaturally(location, drop);
        if (event.getDroppedExp() > 0) world.spawn(location, ExperienceOrb.class).setExperience(event.getDroppedExp());
        afterDeath();
    }

    /** Mobs are gone once dead; players come back (see PlayerImpl). */
    void afterDeath() {
        remove();
    }

    void revive(Location at) {
        dead = false;
        health = maxHealth();
        effects.clear();
        killer = null;
        setFireTicks(0);
        teleport(at);
    }

    private List<ItemStack> deathDrops() {
        List<ItemStack> drops = new ArrayList<>();
        switch (kind()) {
            case "CHICKEN" -> drops.add(new ItemStack(Material.FEATHER));
            case "ZOMBIE" -> drops.add(new ItemStack(Material.ROTTEN_FLESH));
            case "SKELETON" -> drops.add(new ItemStack(Material.BONE));
            case "SPIDER" -> drops.add(new ItemStack(Material.STRING));
            default -> { }
        }
        for (int i = 0; i < ARMOR_INDEX.length; i++) {
            ItemStack worn = equipment.getItem(ARMOR_INDEX[i]);
            if (worn != null && RANDOM.nextFloat() < equipment.dropChance(ARMOR_SLOTS[i])) drops.add(worn);
        }
        ItemStack held = equipment.getItem(0);
        if (held != null && RANDOM.nextFloat() < equipment.dropChance(EquipmentSlot.HAND)) drops.add(held);
        return drops;
    }

    @Override
    public boolean isDead() {
        return dead || super.isDead();
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        // Always replaces any effect of the same type and returns true. Effects here are only held
        // and counted down, and none changes speed, damage or health as it does in the server.
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > maxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth() + ", not " + health);
        }
        this.health = health;
        if (health == 0 && !dead) die();
    }

    @Override
    public Location getEyeLocation() {
        return location.clone().add(0, eyeHeight() * scale(), 0);
    }

    @Override
    public PlayerImpl getKiller() {
        return killer;
    }

    @Override
    public InventoryImpl getEquipment() {
        return equipment;
    }

    @Override
    public void setRemoveWhenFarAway(boolean remove) {
    }

    /**
     * Ignored: there are no invulnerability ticks here, so hits that come one after another each
     * count in full.
     */
    @Override
    public void setNoDamageTicks(int ticks) {
    }

    @Override
    public boolean isGliding() {
        return gliding;
    }

    @Override
    public void setGliding(boolean gliding) {
        this.gliding = gliding;
    }

    @Override
    public RayTraceResult rayTraceEntities(int maxDistance) {
        Location eye = getEyeLocation();
        return world.rayTraceEntities(eye, eye.getDirection(), maxDistance, 0, e -> e != this);
    }

    /** Potion effects count down one tick; those that run out end. */
    @Override
    void tick() {
        super.tick();
        effects.replaceAll((type, e) -> e.getDuration() == Integer.MAX_VALUE ? e
                : new PotionEffect(type, e.getDuration() - 1, e.getAmplifier()));
        effects.values().removeIf(e -> e.getDuration() <= 0);
    }
}
