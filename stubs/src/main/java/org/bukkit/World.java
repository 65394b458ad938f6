// Stand-in of the server API: a world of blocks and entities.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public interface World {
    List<Player> getPlayers();

    Collection<Entity> getNearbyEntities(Location center, double x, double y, double z);

    Collection<LivingEntity> getNearbyLivingEntities(Location center, double radius);

    RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, double raySize,
                                    Predicate<Entity> filter);

    RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance,
                                  FluidCollisionMode fluids, boolean ignorePassable);

    <T extends Entity> T spawn(Location location, Class<T> kind);

    Entity spawnEntity(Location location, EntityType type);

    Arrow spawnArrow(Location location, Vector direction, float speed, float spread);

    void strikeLightningEffect(Location location);

    void dropItemNaturally(Location location, ItemStack item);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                       double offsetZ, double extra);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                           double offsetZ, double extra, T data);

    boolean createExplosion(Location location, float power, boolean setFire, boolean breakBlocks, Entity source);

    Block getBlockAt(int x, int y, int z);

    int getMinHeight();

    int getMaxHeight();
}
