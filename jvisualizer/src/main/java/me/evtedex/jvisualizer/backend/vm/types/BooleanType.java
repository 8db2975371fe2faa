/*
 * Lazily creates a single BooleanType named "boolean" and keeps it in the shared Type cache, so
 * later create() calls return that instance.
 */
package me.evtedex.jvisualizer.backend.vm.types;

public class BooleanType extends PrimitiveType {
    private BooleanType() {
        super("boolean");
    }

    public static BooleanType create() {
        if (cachedInstanceExists("boolean"))
            return (BooleanType) getCachedInstance("boolean");

        var newType = new BooleanType();
        newType.cache();
        return newType;
    }
}
