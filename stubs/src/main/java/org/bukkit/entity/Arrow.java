// Stand-in of the server API: an arrow, which can carry potion effects to what it hits.
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.potion.PotionEffect;

public interface Arrow extends AbstractArrow {
    void setColor(Color color);

    boolean addCustomEffect(PotionEffect effect, boolean overwrite);
}
