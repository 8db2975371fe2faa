/*
 * Converts a JDI interface type into a named type that holds the fields JDI lists for it. It is
 * put in the shared type cache only when JDI reports the interface as prepared.
 */
package me.evtedex.jvisualizer.backend.vm.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.evtedex.jvisualizer.backend.vm.structure.Field;

public class InterfaceType extends ReferenceType {
    private final List<Field> fields = new ArrayList<>();

    private InterfaceType(final String name, final List<Field> fields) {
        super(name);

        this.fields.addAll(fields);
    }

    public static InterfaceType fromJdi(final com.sun.jdi.InterfaceType jdiInterfaceType) {
        var newType = new InterfaceType(jdiInterfaceType.name(), new ArrayList<>());

        if (jdiInterfaceType.isPrepared()) {
            newType.cache();

            // Unlike ClassType, no static filter is applied, so every field from allFields is
            // kept, inherited ones included.
            for (var field : jdiInterfaceType.allFields()) {
                newType.fields.add(Field.fromJdi(field));
            }
        }

        return newType;
    }

    public List<Field> getFields() {
        return Collections.unmodifiableList(this.fields);
    }
}
