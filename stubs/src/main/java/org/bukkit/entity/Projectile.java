// Stand-in of the server API: something thrown or shot.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface Projectile extends Entity {
    void setShooter(ProjectileSource shooter);

    ProjectileSource getShooter();
}
