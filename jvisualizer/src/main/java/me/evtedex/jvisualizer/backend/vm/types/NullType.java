package me.evtedex.jvisualizer.backend.vm.types;

/**
 * {@link Type} for a {@link me.evtedex.jvisualizer.backend.vm.values.NullValue} representing the null value.
 * This type is not available through JDI and thus only created within the backend code.
 */
public class NullType extends ReferenceType {
    private NullType() {
        super("null");
    }

    /**
     * Cached under "null" in the same name-keyed map as JDI types, so every call returns one
     * instance.
     */
    public static NullType create() {
        if (cachedInstanceExists("null"))
            return (NullType) getCachedInstance("null");

        var newType = new NullType();
        newType.cache();
        return newType;
    }
}
