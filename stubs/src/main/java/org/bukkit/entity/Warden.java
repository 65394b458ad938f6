// Stand-in of the server API: a warden.
package org.bukkit.entity;

public interface Warden extends Mob {
}
