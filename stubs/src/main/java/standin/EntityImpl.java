// Stand-in of the server: an entity's place, velocity (only kept: nothing moves by it), fire, fall and tags.
package standin;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.util.TriState;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class EntityImpl implements Entity {
    protected final WorldImpl world;
    private final UUID id;
    private final String kind;
    private final double width;
    private final double height;
    protected Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean removed;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private boolean invulnerable;
    private int fireTicks;
    private float fallDistance;
    private TriState visualFire = TriState.NOT_SET;
    private String customName;

    EntityImpl(WorldImpl world, UUID id, Location location, String kind, double width, double height) {
        this.world = world;
        this.id = id;
        this.location = location.clone();
        this.kind = kind;
        this.width = width;
        this.height = height;
    }

    StandInServer server() {
        return world.server();
    }

    <T extends Event> T call(T event) {
        return server().getPluginManager().callEvent(event);
    }

    /** What kind of entity this is, e.g. ZOMBIE or ARROW. */
    public String kind() {
        return kind;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public WorldImpl getWorld() {
        return world;
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    @Override
    public boolean teleport(Location to) {
        // Moves the entity at once and always returns true, with no teleport event. The server's
        // teleport can refuse, for instance for a dead entity, and then returns false.
        location = to.clone();
        return true;
    }

    @Override
    public boolean isDead() {
        return removed;
    }

    @Override
    public boolean isValid() {
        return !removed && !isDead();
    }

    @Override
    public void remove() {
        removed = true;
        world.remove(this);
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> near = new java.util.ArrayList<>(world.getNearbyEntities(location, x, y, z));
        near.remove(this);
        return near;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    @Override
    public int getFireTicks() {
        return fireTicks;
    }

    @Override
    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }

    @Override
    public float getFallDistance() {
        return fallDistance;
    }

    @Override
    public void setFallDistance(float distance) {
        fallDistance = distance;
    }

    @Override
    public boolean isInWater() {
        return location.getBlock().getType() == Material.WATER;
    }

    @Override
    public boolean isInLava() {
        return location.getBlock().getType() == Material.LAVA;
    }

    @Override
    public void setVisualFire(TriState fire) {
        visualFire = fire;
    }

    public TriState visualFire() {
        return visualFire;
    }

    @Override
    public void setCustomName(String name) {
        customName = name;
    }

    public String customName() {
        return customName;
    }

    /**
     * The flag is dropped here. In the server it decides whether the custom name shows above the
     * entity.
     */
    @Override
    public void setCustomNameVisible(boolean visible) {
    }

    /** The distance along the ray (a unit vector) at which it enters this entity's box grown by grow, or -1. */
    double rayDistance(Location start, Vector dir, double grow) {
        double scale = this instanceof LivingImpl l ? l.scale() : 1;
        double half = width * scale / 2 + grow;
        double[] lo = {location.getX() - half, location.getY() - grow, location.getZ() - half};
        double[] hi = {location.getX() + half, location.getY() + height * scale + grow, location.getZ() + half};
        double[] o = {start.getX(), start.getY(), start.getZ()};
        double[] d = {dir.getX(), dir.getY(), dir.getZ()};
        double near = 0;
        double far = Double.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1e-9) {
                if (o[i] < lo[i] || o[i] > hi[i]) return -1;
                continue;
            }
            double t1 = (lo[i] - o[i]) / d[i];
            double t2 = (hi[i] - o[i]) / d[i];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
        }
        return near <= far ? near : -1;
    }

    /** Height of this entity's eyes above its feet. */
    double eyeHeight() {
        return height * 0.85;
    }

    void tick() {
        // Fire only counts down here and never hurts. In the server a burning entity takes fire
        // damage while it burns.
        if (fireTicks > 0) fireTicks--;
    }

    @Override
    public String toString() {
        return kind + (customName != null ? " " + customName : "");
    }
}
