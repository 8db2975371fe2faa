/*
 * Converts a JDI class type into a named type that holds the class's non-static fields. It is put
 * in the shared type cache only when JDI reports the class as prepared.
 */
package me.evtedex.jvisualizer.backend.vm.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.evtedex.jvisualizer.backend.vm.structure.Field;

public class ClassType extends ReferenceType {
    private final List<Field> fields = new ArrayList<>();

    private ClassType(final String name, final List<Field> fields) {
        super(name);

        this.fields.addAll(fields);
    }

    public static ClassType fromJdi(final com.sun.jdi.ClassType jdiClassType) {
        var newType = new ClassType(jdiClassType.name(), new ArrayList<>());

        // An unprepared class comes back uncached and with no fields, so the next Type.fromJdi
        // lookup for it builds it again.
        if (jdiClassType.isPrepared()) {
            newType.cache();

            for (com.sun.jdi.Field field : jdiClassType.allFields()) {
                // Static fields are skipped. JDI's allFields also lists inherited fields, so those
                // are kept.
                if (!field.isStatic())
                    newType.fields.add(Field.fromJdi(field));
            }
        }

        return newType;
    }

    public List<Field> getFields() {
        return Collections.unmodifiableList(this.fields);
    }
}
