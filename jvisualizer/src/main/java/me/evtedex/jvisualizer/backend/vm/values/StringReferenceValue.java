/*
 * Represents a string object from the debugged VM by its text instead of its fields. It passes an
 * empty field map to the parent, the "fields" property is left out of JSON, and "value" carries
 * the text. fromJdi stores the new value in the shared reference cache under the object's unique
 * ID.
 */
package me.evtedex.jvisualizer.backend.vm.values;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sun.jdi.StringReference;

import java.util.LinkedHashMap;

import me.evtedex.jvisualizer.backend.vm.types.ClassType;
import me.evtedex.jvisualizer.backend.vm.types.Type;

@JsonIgnoreProperties(value = "fields")
public class StringReferenceValue extends ObjectReferenceValue {

    private final String value;

    private StringReferenceValue(ClassType type, long uniqueId, String value) {
        super(type, new LinkedHashMap<>(), uniqueId);
        this.value = value;
    }

    public static StringReferenceValue fromJdi(StringReference jdiStringReference) {
        // The type from Type.fromJdi is cast to ClassType, so a string's type must map to a class
        // type or this throws ClassCastException.
        StringReferenceValue newValue = new StringReferenceValue(
                (ClassType) Type.fromJdi(jdiStringReference.type()),
                jdiStringReference.uniqueID(),
                jdiStringReference.value()
        );
        newValue.cache();
        return newValue;
    }

    @JsonProperty
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Adds quotes around the text as it is, e.g. text ab prints "ab".
        return "\"" + value + "\"";
    }
}
