/*
 * Lazily creates a single ByteType named "byte" and keeps it in the shared Type cache, so create()
 * returns that instance.
 */
package me.evtedex.jvisualizer.backend.vm.types;

public class ByteType extends PrimitiveType {
    private ByteType() {
        super("byte");
    }

    public static ByteType create() {
        if (cachedInstanceExists("byte"))
            return (ByteType) getCachedInstance("byte");

        var newType = new ByteType();
        newType.cache();
        return newType;
    }
}
