// Stand-in of the server API: a 3D vector; its operations change it and return it.
package org.bukkit.util;

/**
 * Lacks the server's equals, which compares coordinates within an epsilon, so two vectors with
 * equal coordinates are not equal here.
 */
public class Vector implements Cloneable {
    private double x;
    private double y;
    private double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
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

    public Vector setY(double y) {
        this.y = y;
        return this;
    }

    public Vector add(Vector v) {
        x += v.x;
        y += v.y;
        z += v.z;
        return this;
    }

    public Vector subtract(Vector v) {
        x -= v.x;
        y -= v.y;
        z -= v.z;
        return this;
    }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public Vector normalize() {
        return multiply(1 / length());
    }

    public double length() {
        return Math.sqrt(lengthSquared());
    }

    public double lengthSquared() {
        return x * x + y * y + z * z;
    }

    @Override
    public Vector clone() {
        return new Vector(x, y, z);
    }

    @Override
    public String toString() {
        // The server prints x,y,z unrounded.
        return String.format("(%.2f, %.2f, %.2f)", x, y, z);
    }
}
