/*
 * Lazily creates a single IntegerType named "int" and keeps it in the shared Type cache, so later
 * create() calls return that instance.
 */
package me.evtedex.jvisualizer.backend.vm.types;

public class IntegerType extends PrimitiveType {
    private IntegerType() {
        super("int");
    }

    public static IntegerType create() {
        if (cachedInstanceExists("int"))
            return (IntegerType) getCachedInstance("int");

        var newType = new IntegerType();
        newType.cache();
        return newType;
    }
}
