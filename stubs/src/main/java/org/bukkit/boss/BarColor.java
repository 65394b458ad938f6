// Stand-in of the server API: a boss bar setting.
package org.bukkit.boss;

public enum BarColor {
    GREEN,
    BLUE,
    RED
}
