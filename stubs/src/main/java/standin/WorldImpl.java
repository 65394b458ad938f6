// Stand-in of the server: a world of blocks (air wherever nothing was set) and the entities in it.
// Particles and sounds go to no client here, so they are not kept.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class WorldImpl implements World {
    /** An item lying on the ground. */
    public record Drop(Location location, ItemStack item) {
    }

    private record Pos(int x, int y, int z) {
    }

    private final StandInServer server;
    private final Map<Pos, Material> blocks = new HashMap<>();
    private final Map<UUID, EntityImpl> entities = new LinkedHashMap<>();
    private final List<Drop> drops = new ArrayList<>();
    private int lightningStrikes;

    WorldImpl(StandInServer server) {
        this.server = server;
    }

    StandInServer server() {
        return server;
    }

    public Location spawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }

    Material typeAt(int x, int y, int z) {
        return blocks.getOrDefault(new Pos(x, y, z), Material.AIR);
    }

    void setTypeAt(int x, int y, int z, Material type) {
        if (type == Material.AIR) blocks.remove(new Pos(x, y, z));
        else blocks.put(new Pos(x, y, z), type);
    }

    <T extends EntityImpl> T add(T entity) {
        entities.put(entity.getUniqueId(), entity);
        return entity;
    }

    void remove(EntityImpl entity) {
        entities.remove(entity.getUniqueId());
    }

    EntityImpl entity(UUID id) {
        return entities.get(id);
    }

    /** Every entity now in the world, in the order they came. */
    public List<EntityImpl> entities() {
        return new ArrayList<>(entities.values());
    }

    public List<Drop> drops() {
        return drops;
    }

    public int lightningStrikes() {
        return lightningStrikes;
    }

    void tick() {
        for (EntityImpl e : entities()) {
            if (e.isValid()) e.tick();
        }
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (EntityImpl e : entities.values()) if (e instanceof Player p) players.add(p);
        return players;
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location center, double x, double y, double z) {
        List<Entity> near = new ArrayList<>();
        for (EntityImpl e : entities()) {
            Location l = e.getLocation();
            if (Math.abs(l.getX() - center.getX()) <= x && Math.abs(l.getY() - center.getY()) <= y
                    && Math.abs(l.getZ() - center.getZ()) <= z) near.add(e);
        }
        return near;
    }

    @Override
    public Collection<LivingEntity> getNearbyLivingEntities(Location center, double radius) {
        List<LivingEntity> near = new ArrayList<>();
        for (EntityImpl e : entities()) {
            if (e instanceof LivingEntity l && e.getLocation().distanceSquared(center) <= radius * radius) near.add(l);
        }
        return near;
    }

    /** The nearest entity whose box, grown by raySize, the ray enters within maxDistance. */
    @Override
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, double raySize,
                                           Predicate<Entity> filter) {
        Vector dir = direction.clone().normalize();
        EntityImpl best = null;
        double bestT = maxDistance;
        for (EntityImpl e : entities()) {
            if (!filter.test(e)) continue;
            double t = e.rayDistance(start, dir, raySize);
            if (t >= 0 && t <= bestT) {
                bestT = t;
                best = e;
            }
        }
        return best == null ? null : new RayTraceResult(best, null);
    }

    /** The first block along the ray, skipping fluids when told to, and passable blocks when told to. */
    @Override
    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance,
                                         FluidCollisionMode fluids, boolean ignorePassable) {
        Vector step = direction.clone().normalize().multiply(0.05);
        Location at = start.clone();
        for (double d = 0; d <= maxDistance; d += 0.05, at.add(step)) {
            Block b = at.getBlock();
            Material type = b.getType();
            if (type.isAir()) continue;
            boolean fluid = type == Material.WATER || type == Material.LAVA;
            // FluidCollisionMode.SOURCE_ONLY is handled like ALWAYS here, so flowing water or lava
            // also stops the ray. Bukkit's SOURCE_ONLY collides only with source blocks.
            if (fluid && fluids == FluidCollisionMode.NEVER) continue;
            if (!fluid && ignorePassable && b.isPassable()) continue;
            return new RayTraceResult(null, b);
        }
        return null;
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> kind) {
        return kind.cast(add(Kinds.create(this, location, kind)));
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        return add(Kinds.mob(this, location, type));
    }

    @Override
    public Arrow spawnArrow(Location location, Vector direction, float speed, float spread) {
        // The spread argument is ignored, so the arrow flies exactly along the direction. Bukkit
        // adds a random deviation scaled by spread.
        Arrow arrow = spawn(location, Arrow.class);
        arrow.setVelocity(direction.clone().normalize().multiply(speed));
        return arrow;
    }

    @Override
    public void strikeLightningEffect(Location location) {
        // Lightning only bumps a counter here. Bukkit spawns a LightningStrike entity, so this
        // stub leaves nothing in the entity list.
        lightningStrikes++;
    }

    @Override
    public void dropItemNaturally(Location location, ItemStack item) {
        // The item is only recorded in drops. It is not an Item entity, as it would be in Bukkit,
        // so getNearbyEntities and rayTraceEntities never see it.
        drops.add(new Drop(location.clone(), item.clone()));
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                  double offsetZ, double extra, T data) {
    }

    @Override
    public boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks,
                                   Entity source) {
        explode(location, power, breakBlocks, source);
        // The result is always true and setFire is ignored. In Bukkit, false means the explosion
        // was cancelled, and setFire can ignite blocks.
        return true;
    }

    /**
     * Hurts and pushes the living entities within twice the power, more the nearer they are, with the
     * damager (if any) as the source; then clears the breakable blocks within the power.
     */
    void explode(Location at, float power, boolean breakBlocks, Entity damager) {
        double reach = power * 2.0;
        for (EntityImpl e : entities()) {
            if (!(e instanceof LivingImpl living)) continue;
            double distance = Math.sqrt(e.getLocation().distanceSquared(at));
            if (distance > reach) continue;
            double impact = 1 - distance / reach;
            double damage = (impact * impact + impact) / 2 * 7 * reach + 1;
            Vector push = e.getLocation().toVector().subtract(at.toVector());
            push = push.lengthSquared() > 0 ? push.normalize().multiply(impact) : new Vector(0, impact, 0);
            DamageCause cause = damager != null ? DamageCause.ENTITY_EXPLOSION : DamageCause.BLOCK_EXPLOSION;
            if (living.hurt(damage, damager, cause)) living.setVelocity(living.getVelocity().add(push));
        }
        if (!breakBlocks) return;
        int r = (int) Math.ceil(power);
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    if (x * x + y * y + z * z > power * power) continue;
                    Block b = at.clone().add(x, y, z).getBlock();
                    float hardness = b.getType().getHardness();
                    if (!b.getType().isAir() && hardness >= 0 && hardness < 50) b.setType(Material.AIR);
                }
            }
        }
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new BlockImpl(this, x, y, z);
    }

    @Override
    public int getMinHeight() {
        // Both height limits are fixed for every world in this stub. Bukkit reports them per
        // world.
        return -64;
    }

    @Override
    public int getMaxHeight() {
        return 320;
    }
}
