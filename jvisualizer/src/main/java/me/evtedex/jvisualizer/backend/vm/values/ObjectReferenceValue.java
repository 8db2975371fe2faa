/*
 * Snapshots a JDI object into a value that maps each field to its converted value. Strings and
 * wrapper-class objects are handed to their own subclasses. The map keeps JDI's field order, so
 * getFields and getValues line up index by index.
 */
package me.evtedex.jvisualizer.backend.vm.values;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.StringReference;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.evtedex.jvisualizer.backend.vm.json.VariableMapSerializer;
import me.evtedex.jvisualizer.backend.vm.structure.Field;
import me.evtedex.jvisualizer.backend.vm.types.ClassType;
import me.evtedex.jvisualizer.backend.vm.types.Type;

public class ObjectReferenceValue extends ReferenceValue {
    @JsonProperty
    @JsonSerialize(using = VariableMapSerializer.class)
    protected final Map<Field, Value> fields = new LinkedHashMap<>();

    protected ObjectReferenceValue(final ClassType type, final Map<Field, Value> fields, final long uniqueId) {
        super(type, uniqueId);

        this.fields.putAll(fields);
    }

    public static ObjectReferenceValue fromJdi(final ObjectReference jdiObjectReference) {
        if (jdiObjectReference instanceof StringReference jdiStringReference)
            return StringReferenceValue.fromJdi(jdiStringReference);

        if (WrapperReferenceValue.isWrapperClass(jdiObjectReference.referenceType().name()))
            return WrapperReferenceValue.fromJdi(jdiObjectReference);

        // The object is cached before the field loop, so it is registered before any field value
        // is converted. Static fields are included here, unlike ClassType.getFields, because
        // allFields is used without a filter.
        var newValue = new ObjectReferenceValue((ClassType) Type.fromJdi(jdiObjectReference.type()), new LinkedHashMap<>(), jdiObjectReference.uniqueID());
        newValue.cache();

        for (var field : jdiObjectReference.referenceType().allFields())
            newValue.fields.put(Field.fromJdi(field), Value.fromJdi(jdiObjectReference.getValue(field)));

        return newValue;
    }

    public List<Field> getFields() {
        return this.fields.keySet().stream().toList();
    }

    public List<Value> getValues() {
        return this.fields.values().stream().toList();
    }

    /**
     * Returns null for a field that is not in the map.
     */
    public Value getValue(final Field field) {
        return this.fields.get(field);
    }

    public void cacheRecursively() {
        // already cached by this call: objects that refer back to each other end the recursion
        if (getCachedInstance(getId()) == this)
            return;

        // Caching before recursing is what ends cycles. With A.next = B and B.next = A, A is
        // cached first, then B, and B's visit to A returns at the identity check. A different
        // instance with the same id is replaced.
        cache();

        // Array and primitive field values are not ObjectReferenceValue instances, so they are not
        // walked.
        for (final var fieldValue : this.fields.values()) {
            if (fieldValue instanceof ObjectReferenceValue objectReferenceFieldValue)
                objectReferenceFieldValue.cacheRecursively();
        }
    }
}
