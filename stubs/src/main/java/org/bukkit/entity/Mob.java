// Stand-in of the server API: a living entity that can pick a target and walk.
package org.bukkit.entity;

public interface Mob extends LivingEntity {
    void setTarget(LivingEntity target);

    LivingEntity getTarget();

    Pathfinder getPathfinder();
}
