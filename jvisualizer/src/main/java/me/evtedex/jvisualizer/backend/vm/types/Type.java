package me.evtedex.jvisualizer.backend.vm.types;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

public abstract class Type {
    /**
     * Shared by all subclasses and keyed by type name; caching a second instance under an existing
     * name replaces the first.
     */
    private static final Map<String, Type> cachedInstances = new HashMap<>();
    @JsonProperty
    private final String name;

    protected Type(final String name) {
        this.name = name;
    }

    /**
     * Converts the {@link com.sun.jdi.Type} to a {@link Type} instance and returns it.
     *
     * @param jdiType The {@link com.sun.jdi.Type} to convert.
     * @return The {@link Type} instance.
     * @apiNote The same {@link Type} instance will be returned as long as {@code jdiType} has the same name as a previously cached {@link Type}.
     */
    public static Type fromJdi(final com.sun.jdi.Type jdiType) {
        // A cache hit skips conversion entirely; uncached results such as unprepared classes or
        // unknown kinds are rebuilt on every call.
        if (cachedInstanceExists(jdiType.name()))
            return getCachedInstance(jdiType.name());

        Type newType;

        if (jdiType instanceof com.sun.jdi.PrimitiveType jdiPrimitiveType)
            newType = PrimitiveType.fromJdi(jdiPrimitiveType);
        else if (jdiType instanceof com.sun.jdi.ReferenceType jdiReferenceType)
            newType = ReferenceType.fromJdi(jdiReferenceType);
        else if (jdiType instanceof com.sun.jdi.VoidType)
            newType = VoidType.create();
        else {
            // Unknown kinds are not cached here.
            newType = new Type("%unknownType%") {
            };
        }

        return newType;
    }

    protected static boolean cachedInstanceExists(final String name) {
        return cachedInstances.containsKey(name);
    }

    protected static Type getCachedInstance(final String name) {
        return cachedInstances.get(name);
    }

    protected final void cache() {
        cachedInstances.put(getName(), this);
    }

    public String getName() {
        return this.name;
    }

    @JsonProperty
    public String getSimpleName() {
        // For "java.util.List" this gives "List", and for "java.lang.String[]" it gives
        // "String[]".
        if (this.name.contains("."))
            return this.name.substring(this.name.lastIndexOf(".") + 1);

        return this.name;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) return true;
        // Equality and hashCode use only the name, so uncached instances with the same name
        // compare equal to cached ones.
        if (obj instanceof Type typeObj)
            return typeObj.name.equals(this.name);

        return false;
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public String toString() {
        return this.name;
    }
}
