/*
 * Builds a cached array type whose name is the component type's name plus "[]", so component "int"
 * gives "int[]".
 */
package me.evtedex.jvisualizer.backend.vm.types;

import com.sun.jdi.ClassNotLoadedException;

public class ArrayType extends ReferenceType {
    private final Type componentType;

    private ArrayType(final Type componentType) {
        super(componentType.getName() + "[]");

        this.componentType = componentType;
    }

    public static ArrayType fromJdi(final com.sun.jdi.ArrayType jdiArrayType) {
        ArrayType newType;

        try {
            // componentType() returns a com.sun.jdi.Type, so this call resolves to Type.fromJdi
            // and reuses a cached component. For an unloaded class, the catch uses a name-only
            // type that is not cached.
            newType = new ArrayType(fromJdi(jdiArrayType.componentType()));
        } catch (ClassNotLoadedException ex) {
            newType = new ArrayType(new Type(jdiArrayType.componentTypeName()) {
            });
        }

        newType.cache();

        return newType;
    }

    public Type getComponentType() {
        return componentType;
    }
}
