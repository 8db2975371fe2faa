/*
 * Lazily creates a single VoidType named "void" and keeps it in the shared Type cache. toString
 * prints that name, "void".
 */
package me.evtedex.jvisualizer.backend.vm.types;

public class VoidType extends Type {
    private VoidType() {
        super("void");
    }

    public static VoidType create() {
        if (cachedInstanceExists("void"))
            return (VoidType) getCachedInstance("void");

        var newType = new VoidType();
        newType.cache();
        return newType;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
