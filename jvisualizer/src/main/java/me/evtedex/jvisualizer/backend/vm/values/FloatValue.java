/*
 * Wraps one float read from the target VM together with the shared "float" type. It prints through
 * Float.toString, so 1.5f gives "1.5" with no suffix.
 */
package me.evtedex.jvisualizer.backend.vm.values;

import com.fasterxml.jackson.annotation.JsonProperty;

import me.evtedex.jvisualizer.backend.vm.types.FloatType;

public class FloatValue extends PrimitiveValue {
    private final float value;

    private FloatValue(final float value) {
        super(FloatType.create());

        this.value = value;
    }

    public static FloatValue fromJdi(com.sun.jdi.FloatValue jdiFloatValue) {
        return new FloatValue(jdiFloatValue.value());
    }

    @JsonProperty
    public float getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return Float.toString(this.value);
    }

}
