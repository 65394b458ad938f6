// Stand-in of the server API: a point in a world, with the way it faces.
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location implements Cloneable {
    private World world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0f, 0f);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setY(double y) {
        this.y = y;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public Block getBlock() {
        return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ());
    }

    /** The unit vector the yaw and pitch point along (yaw 0 faces +z, positive pitch looks down). */
    public Vector getDirection() {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        double xz = Math.cos(pitchRad);
        return new Vector(-xz * Math.sin(yawRad), -Math.sin(pitchRad), xz * Math.cos(yawRad));
    }

    public Vector toVector() {
        return new Vector(x, y, z);
    }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public Location add(Vector v) {
        return add(v.getX(), v.getY(), v.getZ());
    }

    /**
     * The worlds go unchecked here, while the server throws IllegalArgumentException for locations
     * in different worlds.
     */
    public Location subtract(Location other) {
        return add(-other.x, -other.y, -other.z);
    }

    /**
     * The worlds go unchecked here too, while the server throws when the two locations lie in
     * different worlds.
     */
    public double distanceSquared(Location other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z, yaw, pitch);
    }

    @Override
    public boolean equals(Object o) {
        // Doubles are compared with ==, so 0.0 equals -0.0 here, while the server compares their
        // bits.
        return o instanceof Location l && l.world == world && l.x == x && l.y == y && l.z == z
                && l.yaw == yaw && l.pitch == pitch;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z, yaw, pitch);
    }

    @Override
    public String toString() {
        return String.format("(%.2f, %.2f, %.2f)", x, y, z);
    }
}
