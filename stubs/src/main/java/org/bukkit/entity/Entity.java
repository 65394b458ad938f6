// Stand-in of the server API: anything that lives in a world apart from blocks.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

public interface Entity extends PersistentDataHolder {
    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    Vector getVelocity();

    void setVelocity(Vector velocity);

    boolean teleport(Location location);

    boolean isDead();

    boolean isValid();

    void remove();

    List<Entity> getNearbyEntities(double x, double y, double z);

    void setInvulnerable(boolean invulnerable);

    int getFireTicks();

    void setFireTicks(int ticks);

    float getFallDistance();

    void setFallDistance(float distance);

    boolean isInWater();

    boolean isInLava();

    void setVisualFire(net.kyori.adventure.util.TriState fire);

    void setCustomName(String name);

    void setCustomNameVisible(boolean visible);
}
