// Stand-in of the server API: where a mob is walking to. Nothing walks here; the goal is only kept.
package org.bukkit.entity;

public interface Pathfinder {
    void stopPathfinding();

    boolean moveTo(LivingEntity target, double speed);
}
