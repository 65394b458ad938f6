// Stand-in of the server API: an entity is about to take damage; the final damage is the sum of the modifiers.
package org.bukkit.event.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.entity.Entity;
import org.bukkit.event.CancellableEvent;

public class EntityDamageEvent extends CancellableEvent {
    private final Entity entity;
    private final DamageCause cause;
    private final Map<DamageModifier, Double> modifiers;

    public EntityDamageEvent(Entity entity, DamageCause cause, Map<DamageModifier, Double> modifiers) {
        this.entity = entity;
        this.cause = cause;
        this.modifiers = new EnumMap<>(modifiers);
    }

    public Entity getEntity() {
        return entity;
    }

    public DamageCause getCause() {
        return cause;
    }

    public double getDamage() {
        return modifiers.get(DamageModifier.BASE);
    }

    /** Sets the base damage; the other modifiers, each a share of it, scale with it. */
    public void setDamage(double damage) {
        double old = getDamage();
        // The server recomputes each other modifier through its own damage function, but this stub
        // only scales them in proportion, so setting BASE from 10 to 5 turns ARMOR -2 into -1.
        if (old != 0) modifiers.replaceAll((m, v) -> m == DamageModifier.BASE ? v : v * damage / old);
        modifiers.put(DamageModifier.BASE, damage);
    }

    public double getDamage(DamageModifier modifier) {
        return modifiers.getOrDefault(modifier, 0.0);
    }

    public void setDamage(DamageModifier modifier, double damage) {
        if (!isApplicable(modifier)) throw new UnsupportedOperationException(modifier + " is not applicable");
        modifiers.put(modifier, damage);
    }

    public boolean isApplicable(DamageModifier modifier) {
        return modifiers.containsKey(modifier);
    }

    public double getFinalDamage() {
        return modifiers.values().stream().mapToDouble(Double::doubleValue).sum();
    }

    public enum DamageModifier {
        BASE,
        BLOCKING,
        ARMOR
    }

    public enum DamageCause {
        ENTITY_ATTACK,
        PROJECTILE,
        FALL,
        ENTITY_EXPLOSION,
        BLOCK_EXPLOSION,
        CUSTOM
    }
}
