// Stand-in of the server API: a lingering cloud that vanishes when its duration runs out.
package org.bukkit.entity;

import org.bukkit.Particle;
import org.bukkit.projectiles.ProjectileSource;

public interface AreaEffectCloud extends Entity {
    void setRadius(float radius);

    float getRadius();

    void setDuration(int ticks);

    void setParticle(Particle particle);

    void setSource(ProjectileSource source);
}
