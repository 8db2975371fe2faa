/*
 * Lazily creates a single ShortType named "short" and keeps it in the shared Type cache, so later
 * create() calls return that instance.
 */
package me.evtedex.jvisualizer.backend.vm.types;

public class ShortType extends PrimitiveType {
    private ShortType() {
        super("short");
    }

    public static ShortType create() {
        if (cachedInstanceExists("short"))
            return (ShortType) getCachedInstance("short");

        var newType = new ShortType();
        newType.cache();
        return newType;
    }
}
