// Stand-in of the server API: an arrow-like projectile.
package org.bukkit.entity;

public interface AbstractArrow extends Projectile {
    void setPickupStatus(PickupStatus status);

    enum PickupStatus {
        DISALLOWED,
        ALLOWED
    }
}
