// Stand-in of the server API: the kinds of value a PersistentDataContainer holds.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = () -> Byte.class;
    PersistentDataType<String, String> STRING = () -> String.class;
    PersistentDataType<Integer, Integer> INTEGER = () -> Integer.class;
    PersistentDataType<Double, Double> DOUBLE = () -> Double.class;

    Class<C> getComplexType();
}
