package me.evtedex.jvisualizer.backend.vm.structure;

import com.sun.jdi.ClassNotLoadedException;

import me.evtedex.jvisualizer.backend.vm.types.Type;

/**
 * A field of a debuggee type, built only through fromJdi.
 */
public class Field extends Variable {

    private Field(String name, Type type) {
        super(name, type);
    }

    public static Field fromJdi(com.sun.jdi.Field jdiField) {
        try {
            // Resolving the field's type fails with ClassNotLoadedException when that class is not
            // loaded yet in the debuggee.
            return new Field(jdiField.name(), Type.fromJdi(jdiField.type()));
        } catch (ClassNotLoadedException ex) {
            // type not loaded yet: fall back to a type known only by name
            return new Field(jdiField.name(), new Type(jdiField.typeName()) {
            });
        }
    }

}
