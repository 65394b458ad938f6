// Stand-in of the server API: a boss bar setting.
package org.bukkit.boss;

public enum BarFlag {
    DARKEN_SKY
}
