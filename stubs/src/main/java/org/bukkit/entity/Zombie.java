// Stand-in of the server API: a zombie.
package org.bukkit.entity;

public interface Zombie extends Mob {
    void setBaby(boolean baby);
}
