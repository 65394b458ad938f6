// Stand-in of the server API: an iron golem.
package org.bukkit.entity;

public interface IronGolem extends Mob {
    void setPlayerCreated(boolean playerCreated);
}
