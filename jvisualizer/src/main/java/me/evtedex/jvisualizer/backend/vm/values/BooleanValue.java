/*
 * Wraps one boolean read from the target VM together with the shared "boolean" type. The value
 * reaches JSON through getValue and prints as "true" or "false".
 */
package me.evtedex.jvisualizer.backend.vm.values;

import com.fasterxml.jackson.annotation.JsonProperty;

import me.evtedex.jvisualizer.backend.vm.types.BooleanType;

public class BooleanValue extends PrimitiveValue {
    private final boolean value;

    private BooleanValue(final boolean value) {
        super(BooleanType.create());

        this.value = value;
    }

    public static BooleanValue fromJdi(com.sun.jdi.BooleanValue jdiBooleanValue) {
        return new BooleanValue(jdiBooleanValue.value());
    }

    @JsonProperty
    public boolean getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return Boolean.toString(this.value);
    }

}
