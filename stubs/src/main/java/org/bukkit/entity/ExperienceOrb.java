// Stand-in of the server API: an experience orb.
package org.bukkit.entity;

public interface ExperienceOrb extends Entity {
    void setExperience(int value);
}
