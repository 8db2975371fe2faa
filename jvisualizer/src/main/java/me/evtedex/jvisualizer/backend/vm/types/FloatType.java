/*
 * Lazily creates a single FloatType named "float" and keeps it in the shared Type cache, so later
 * create() calls return that instance.
 */
package me.evtedex.jvisualizer.backend.vm.types;

public class FloatType extends PrimitiveType {
    private FloatType() {
        super("float");
    }

    public static FloatType create() {
        if (cachedInstanceExists("float"))
            return (FloatType) getCachedInstance("float");

        var newType = new FloatType();
        newType.cache();
        return newType;
    }
}
