/*
 * Lazily creates a single LongType named "long" and keeps it in the shared Type cache, so create()
 * returns that instance.
 */
package me.evtedex.jvisualizer.backend.vm.types;

public class LongType extends PrimitiveType {
    private LongType() {
        super("long");
    }

    public static LongType create() {
        if (cachedInstanceExists("long"))
            return (LongType) getCachedInstance("long");

        var newType = new LongType();
        newType.cache();
        return newType;
    }
}
