// Stand-in of the server API: whatever can shoot a projectile.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
