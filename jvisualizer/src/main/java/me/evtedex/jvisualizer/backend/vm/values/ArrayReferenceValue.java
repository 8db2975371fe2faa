/*
 * Snapshots a JDI array into a value that holds its array type, its element type and its converted
 * elements. It is written to JSON with a custom element serializer and a derived length.
 */
package me.evtedex.jvisualizer.backend.vm.values;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.ClassNotLoadedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import me.evtedex.jvisualizer.backend.vm.json.ArrayElementSerializer;
import me.evtedex.jvisualizer.backend.vm.types.ArrayType;
import me.evtedex.jvisualizer.backend.vm.types.Type;

public class ArrayReferenceValue extends ReferenceValue {
    @JsonProperty
    @JsonSerialize(using = ArrayElementSerializer.class)
    private final List<Value> elements = new ArrayList<>();
    @JsonProperty
    private final Type elementType;

    private ArrayReferenceValue(final ArrayType type, final long uniqueId, final List<Value> elements, final Type elementType) {
        super(type, uniqueId);

        this.elements.addAll(elements);
        this.elementType = elementType;
    }

    public static ArrayReferenceValue fromJdi(ArrayReference jdiArrayReference) {
        ArrayReferenceValue newValue;

        // Both types come from Type.fromJdi, and the first cast relies on a JDI array reference
        // having an array type. componentType() throws ClassNotLoadedException when the element
        // class is not loaded. The catch then builds a name-only element type that is not cached.
        try {
            newValue = new ArrayReferenceValue(
                    (ArrayType) Type.fromJdi(jdiArrayReference.type()),
                    jdiArrayReference.uniqueID(), new ArrayList<>(),
                    Type.fromJdi(((com.sun.jdi.ArrayType) jdiArrayReference.type()).componentType())
            );
        } catch (ClassNotLoadedException ex) {
            newValue = new ArrayReferenceValue(
                    (ArrayType) Type.fromJdi(jdiArrayReference.type()),
                    jdiArrayReference.uniqueID(), new ArrayList<>(),
                    new Type(
                            ((com.sun.jdi.ArrayType) jdiArrayReference.type()).componentTypeName()
                    ) {
                    }
            );
        }

        // The value is registered with cache() before its elements are converted, so it is already
        // registered while each element goes through Value.fromJdi.
        newValue.cache();

        for (var value : jdiArrayReference.getValues()) {
            newValue.elements.add(Value.fromJdi(value));
        }

        return newValue;
    }

    public List<Value> getElements() {
        return Collections.unmodifiableList(elements);
    }

    /**
     * Serialized as "length". It equals the number of elements read from JDI at conversion.
     */
    @JsonProperty
    public int getLength() {
        return this.elements.size();
    }

    public Type getElementType() {
        return this.elementType;
    }

    @Override
    public String toString() {
        // Shows at most seven elements. Ten elements 0..9 give "{0, 1, 2, 3, 4, 5, 6, ...}", three
        // elements give "{1, 2, 3}" and none give "{}".
        return "{" + elements.stream().limit(7).map(Value::toString).collect(Collectors.joining(", ")) + (elements.size() > 7 ? ", ..." : "") + "}";
    }
}
