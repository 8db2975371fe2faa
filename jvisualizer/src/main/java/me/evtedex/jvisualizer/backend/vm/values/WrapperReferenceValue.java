/*
 * Represents a boxed primitive (Byte through Double) from the debugged VM by its unboxed value
 * instead of its fields. fromJdi finds a field named "value" in the object's type, rejects the
 * object unless that field exists and the class is one of the eight wrapper names, converts the
 * field's content through Value.fromJdi, and caches the result under the object's unique ID. JSON
 * omits "fields" and emits the primitive value and its type.
 */
package me.evtedex.jvisualizer.backend.vm.values;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sun.jdi.ObjectReference;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import me.evtedex.jvisualizer.backend.vm.structure.Field;
import me.evtedex.jvisualizer.backend.vm.types.ClassType;
import me.evtedex.jvisualizer.backend.vm.types.Type;

@JsonIgnoreProperties(value = "fields")
public class WrapperReferenceValue extends ObjectReferenceValue {

    @JsonProperty
    private final PrimitiveValue value;

    /**
     * Fully qualified names such as "java.lang.Integer"; isWrapperClass needs an exact match.
     */
    private static final Set<String> wrapperClassNames = new HashSet<>(Arrays.asList(
            Byte.class.getName(),
            Short.class.getName(),
            Integer.class.getName(),
            Long.class.getName(),
            Character.class.getName(),
            Boolean.class.getName(),
            Float.class.getName(),
            Double.class.getName()
    ));

    private WrapperReferenceValue(ClassType type, Map<Field, Value> fields, long uniqueId, PrimitiveValue value) {
        super(type, fields, uniqueId);
        this.value = value;
    }

    public static WrapperReferenceValue fromJdi(ObjectReference jdiObjectReference) {
        // allFields includes inherited fields; the first one named "value" is taken, or null when
        // none exists.
        com.sun.jdi.Field valueField = jdiObjectReference
                            .referenceType()
                            .allFields()
                            .stream()
                            .filter((field) -> field.name().equals("value"))
                            .findFirst()
                            .orElse(null);

        // Both conditions must hold; e.g. a user class with a "value" field still fails the name
        // check and throws IllegalArgumentException.
        if(valueField == null || !isWrapperClass(jdiObjectReference.referenceType().name())) {
            throw new IllegalArgumentException("Object is not of a wrapper type.");
        }

        // The cache is not consulted first, so a second call for the same object builds a new
        // value and replaces the cached one. The PrimitiveValue cast relies on Value.fromJdi
        // returning a PrimitiveValue for a primitive field.
        WrapperReferenceValue newValue = new WrapperReferenceValue(
                (ClassType) Type.fromJdi(jdiObjectReference.referenceType()),
                new LinkedHashMap<>(),
                jdiObjectReference.uniqueID(),
                (PrimitiveValue) Value.fromJdi(jdiObjectReference.getValue(valueField))
        );

        newValue.cache();
        return newValue;
    }

    public static boolean isWrapperClass(String className) {
        return wrapperClassNames.contains(className);
    }

    /**
     * Not annotated; JSON gets the value through the annotated field instead.
     */
    public PrimitiveValue getValue() {
        return value;
    }

    /**
     * Reports the type of the unboxed value, so clients need not unpack the nested value to learn
     * it.
     */
    @JsonProperty
    public Type getPrimitiveType() {
        return value.getType();
    }
}
