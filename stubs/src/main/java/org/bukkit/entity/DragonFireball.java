// Stand-in of the server API: a dragon fireball.
package org.bukkit.entity;

public interface DragonFireball extends Fireball {
}
