// Stand-in of the server API: a minecart carrying TNT.
package org.bukkit.entity;

public interface ExplosiveMinecart extends Entity {
    void setFuseTicks(int ticks);

    void ignite();

    void explode();
}
