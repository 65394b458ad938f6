// Stand-in of the server API: a player-shaped living entity.
package org.bukkit.entity;

public interface HumanEntity extends LivingEntity {
}
