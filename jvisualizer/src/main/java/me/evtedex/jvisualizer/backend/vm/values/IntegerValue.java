/*
 * Wraps one int read from the target VM together with the shared "int" type. The public
 * constructor also lets backend code build values directly, without JDI.
 */
package me.evtedex.jvisualizer.backend.vm.values;

import com.fasterxml.jackson.annotation.JsonProperty;

import me.evtedex.jvisualizer.backend.vm.types.IntegerType;

public class IntegerValue extends PrimitiveValue {
    private final int value;

    public IntegerValue(final int value) {
        super(IntegerType.create());

        this.value = value;
    }

    public static IntegerValue fromJdi(com.sun.jdi.IntegerValue jdiIntegerValue) {
        return new IntegerValue(jdiIntegerValue.value());
    }

    @JsonProperty
    public int getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return Integer.toString(this.value);
    }
}
