/*
 * Lazily creates a single DoubleType named "double" and keeps it in the shared Type cache, so
 * later create() calls return that instance.
 */
package me.evtedex.jvisualizer.backend.vm.types;

public class DoubleType extends PrimitiveType {
    private DoubleType() {
        super("double");
    }

    public static DoubleType create() {
        if (cachedInstanceExists("double"))
            return (DoubleType) getCachedInstance("double");

        var newType = new DoubleType();
        newType.cache();
        return newType;
    }
}
