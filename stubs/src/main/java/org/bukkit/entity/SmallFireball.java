// Stand-in of the server API: a small fireball.
package org.bukkit.entity;

public interface SmallFireball extends Fireball {
}
