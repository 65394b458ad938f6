// Stand-in of the server API: an RGB colour.
package org.bukkit;

public final class Color {
    public static final Color LIME = new Color(0x00FF00);

    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    public int asRGB() {
        return rgb;
    }
}
