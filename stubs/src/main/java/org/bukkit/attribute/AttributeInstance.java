// Stand-in of the server API: one attribute of one entity. No modifiers are kept, so the value is the base.
package org.bukkit.attribute;

public class AttributeInstance {
    private double base;

    public AttributeInstance(double base) {
        this.base = base;
    }

    public double getBaseValue() {
        return base;
    }

    public void setBaseValue(double value) {
        base = value;
    }

    public double getValue() {
        return base;
    }
}
