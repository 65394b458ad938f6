// Stand-in of the server API: a wither.
package org.bukkit.entity;

public interface Wither extends Mob, Boss {
}
