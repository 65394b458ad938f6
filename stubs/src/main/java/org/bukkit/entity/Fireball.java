// Stand-in of the server API: a fireball.
package org.bukkit.entity;

import org.bukkit.util.Vector;

public interface Fireball extends Projectile {
    void setDirection(Vector direction);

    void setYield(float yield);

    void setIsIncendiary(boolean incendiary);
}
