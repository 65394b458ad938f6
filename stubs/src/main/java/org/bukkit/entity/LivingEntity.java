// Stand-in of the server API: an entity with health, effects and attributes.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.RayTraceResult;

public interface LivingEntity extends Entity, ProjectileSource {
    void damage(double amount, Entity source);

    boolean addPotionEffect(PotionEffect effect);

    boolean hasPotionEffect(PotionEffectType type);

    PotionEffect getPotionEffect(PotionEffectType type);

    void removePotionEffect(PotionEffectType type);

    AttributeInstance getAttribute(Attribute attribute);

    double getHealth();

    void setHealth(double health);

    Location getEyeLocation();

    /** The player who last hurt this entity (declared wider, as the plug-in tests it with instanceof). */
    HumanEntity getKiller();

    EntityEquipment getEquipment();

    void setRemoveWhenFarAway(boolean remove);

    void setNoDamageTicks(int ticks);

    boolean isGliding();

    void setGliding(boolean gliding);

    RayTraceResult rayTraceEntities(int maxDistance);
}
