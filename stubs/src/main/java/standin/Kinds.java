// Stand-in of the server: the entity kinds the plug-in spawns, with their sizes, health, attack and speed.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.DragonFireball;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.ExplosiveMinecart;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.SmallFireball;
import org.bukkit.entity.Trident;
import org.bukkit.entity.Warden;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public final class Kinds {
    private Kinds() {
    }

    static EntityImpl create(WorldImpl w, Location at, Class<?> kind) {
        if (kind == IronGolem.class) return new Golem(w, at);
        if (kind == Arrow.class) return new ArrowImpl(w, at);
        if (kind == Trident.class) return new TridentImpl(w, at);
        if (kind == DragonFireball.class) return new DragonBall(w, at);
        if (kind == SmallFireball.class) return new SmallBall(w, at);
        if (kind == ExplosiveMinecart.class) return new Cart(w, at);
        if (kind == ExperienceOrb.class) return new Orb(w, at);
        if (kind == AreaEffectCloud.class) return new Cloud(w, at);
        throw new IllegalArgumentException("The stand-in server cannot spawn " + kind.getSimpleName());
    }

    static LivingImpl mob(WorldImpl w, Location at, EntityType type) {
        return switch (type) {
            case CHICKEN -> new MobImpl(w, at, "CHICKEN", 0.4, 0.7, 4, 0, 0.25);
            case ZOMBIE -> new ZombieImpl(w, at);
            case SKELETON -> new MobImpl(w, at, "SKELETON", 0.6, 1.99, 20, 2, 0.25);
            case SPIDER -> new MobImpl(w, at, "SPIDER", 1.4, 0.9, 16, 2, 0.3);
            case PILLAGER -> new MobImpl(w, at, "PILLAGER", 0.6, 1.95, 24, 5, 0.35);
            case VINDICATOR -> new MobImpl(w, at, "VINDICATOR", 0.6, 1.95, 24, 13, 0.35);
            case RAVAGER -> new MobImpl(w, at, "RAVAGER", 1.95, 2.2, 100, 12, 0.3);
            case WARDEN -> new WardenImpl(w, at);
        };
    }

    public static final class Golem extends MobImpl implements IronGolem {
        private boolean playerCreated;

        Golem(WorldImpl w, Location at) {
            super(w, at, "IRON_GOLEM", 1.4, 2.7, 100, 15, 0.25);
        }

        @Override
        public void setPlayerCreated(boolean playerCreated) {
            this.playerCreated = playerCreated;
        }

        public boolean isPlayerCreated() {
            return playerCreated;
        }
    }

    public static final class ZombieImpl extends MobImpl implements Zombie {
        private boolean baby;

        ZombieImpl(WorldImpl w, Location at) {
            super(w, at, "ZOMBIE", 0.6, 1.95, 20, 3, 0.23);
        }

        @Override
        public void setBaby(boolean baby) {
            // The flag is only kept. In the server a baby zombie is also smaller and faster.
            this.baby = baby;
        }
    }

    public static final class WardenImpl extends MobImpl implements Warden {
        WardenImpl(WorldImpl w, Location at) {
            super(w, at, "WARDEN", 0.9, 2.9, 500, 30, 0.3);
        }
    }

    /** Something shot or thrown. It does not fly; land() is the moment it hits. */
    public static class ProjectileImpl extends EntityImpl implements org.bukkit.entity.Projectile {
        private ProjectileSource shooter;

        ProjectileImpl(WorldImpl w, Location at, String kind) {
            super(w, UUID.randomUUID(), at, kind, 0.25, 0.25);
        }

        @Override
        public void setShooter(ProjectileSource shooter) {
            this.shooter = shooter;
        }

        @Override
        public ProjectileSource getShooter() {
            return shooter;
        }

        /** The projectile hits this entity or block: listeners hear it, then, unless they called it off
         *  or took the projectile away, it does its own harm and is gone. */
        public void land(Entity hitEntity, Block hitBlock) {
            if (call(new ProjectileHitEvent(this, hitEntity, hitBlock)).isCancelled() || !isValid()) return;
            if (hitEntity instanceof LivingImpl living) impact(living);
            remove();
        }

        void impact(LivingImpl hit) {
        }
    }

    public static class ArrowImpl extends ProjectileImpl implements Arrow {
        private final List<PotionEffect> customEffects = new ArrayList<>();
        private Color color;
        private PickupStatus pickup = PickupStatus.ALLOWED;

        ArrowImpl(WorldImpl w, Location at) {
            this(w, at, "ARROW");
        }

        ArrowImpl(WorldImpl w, Location at, String kind) {
            super(w, at, kind);
        }

        @Override
        public void setPickupStatus(PickupStatus status) {
            pickup = status;
        }

        @Override
        public void setColor(Color color) {
            this.color = color;
        }

        @Override
        public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
            // Always adds the effect and returns true, ignoring overwrite. Bukkit returns false
            // for an effect type the arrow already carries unless overwrite is set, and then
            // replaces it.
            customEffects.add(effect);
            return true;
        }

        /** Twice its speed in damage, then the effects it carries. */
        @Override
        void impact(LivingImpl hit) {
            if (hit.hurt(Math.ceil(getVelocity().length() * 2), this, DamageCause.PROJECTILE)) {
                customEffects.forEach(hit::addPotionEffect);
            }
        }
    }

    public static final class TridentImpl extends ArrowImpl implements Trident {
        private ItemStack item;

        TridentImpl(WorldImpl w, Location at) {
            super(w, at, "TRIDENT");
        }

        @Override
        public void setItem(ItemStack item) {
            this.item = item.clone();
        }

        @Override
        void impact(LivingImpl hit) {
            hit.hurt(8, this, DamageCause.PROJECTILE);
        }
    }

    public static class Fireball extends ProjectileImpl implements org.bukkit.entity.Fireball {
        private Vector direction = new Vector(0, 0, 0);
        private float yield = 1;
        private boolean incendiary = true;

        Fireball(WorldImpl w, Location at, String kind) {
            super(w, at, kind);
        }

        @Override
        public void setDirection(Vector direction) {
            this.direction = direction.clone();
        }

        @Override
        public void setYield(float yield) {
            this.yield = yield;
        }

        @Override
        public void setIsIncendiary(boolean incendiary) {
            this.incendiary = incendiary;
        }

        boolean incendiary() {
            return incendiary;
        }
    }

    public static final class DragonBall extends Fireball implements DragonFireball {
        DragonBall(WorldImpl w, Location at) {
            // It has no impact of its own here, so it just vanishes. In the server a dragon
            // fireball leaves a lingering cloud of dragon's breath where it lands.
            super(w, at, "DRAGON_FIREBALL");
        }
    }

    /** Burns and hurts what it hits. */
    public static final class SmallBall extends Fireball implements SmallFireball {
        SmallBall(WorldImpl w, Location at) {
            super(w, at, "SMALL_FIREBALL");
        }

        @Override
        void impact(LivingImpl hit) {
            if (hit.hurt(5, this, DamageCause.PROJECTILE) && incendiary()) hit.setFireTicks(100);
        }
    }

    /** Explodes (power 4) when explode() is called or a lit fuse runs out. */
    public static final class Cart extends EntityImpl implements ExplosiveMinecart {
        private int fuse = -1;
        private boolean lit;

        Cart(WorldImpl w, Location at) {
            super(w, UUID.randomUUID(), at, "TNT_MINECART", 0.98, 0.7);
        }

        @Override
        public void setFuseTicks(int ticks) {
            fuse = ticks;
        }

        @Override
        public void ignite() {
            // Only lights the fuse. Unless setFuseTicks ran first, the fuse is -1, so the next
            // tick takes it to -2 and explodes the cart. The server's ignite primes the default
            // 80-tick fuse instead.
            lit = true;
        }

        @Override
        public void explode() {
            if (!isValid()) return;
            remove();
            world.explode(getLocation(), 4f, true, this);
        }

        @Override
        void tick() {
            super.tick();
            if (lit && --fuse <= 0) explode();
        }
    }

    public static final class Orb extends EntityImpl implements ExperienceOrb {
        private int experience;

        Orb(WorldImpl w, Location at) {
            super(w, UUID.randomUUID(), at, "EXPERIENCE_ORB", 0.5, 0.5);
        }

        @Override
        public void setExperience(int value) {
            experience = value;
        }

        public int experience() {
            return experience;
        }
    }

    /** Vanishes when its duration runs out. */
    public static final class Cloud extends EntityImpl implements AreaEffectCloud {
        private float radius = 3;
        private int duration = 600;
        private Particle particle;
        private ProjectileSource source;

        Cloud(WorldImpl w, Location at) {
            super(w, UUID.randomUUID(), at, "AREA_EFFECT_CLOUD", 6, 0.5);
        }

        @Override
        public void setRadius(float radius) {
            // Radius, particle and source are only kept. The cloud here touches no one and its box
            // stays 6 wide, whereas the server sizes the box from the radius.
            this.radius = radius;
        }

        @Override
        public float getRadius() {
            return radius;
        }

        @Override
        public void setDuration(int ticks) {
            duration = ticks;
        }

        @Override
        public void setParticle(Particle particle) {
            this.particle = particle;
        }

        @Override
        public void setSource(ProjectileSource source) {
            this.source = source;
        }

        @Override
        void tick() {
            super.tick();
            if (--duration <= 0) remove();
        }
    }
}
