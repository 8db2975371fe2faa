/*
 * Wraps one double read from the target VM together with the shared "double" type. It prints
 * through Double.toString, so 0.1 gives "0.1" and 1e10 gives "1.0E10".
 */
package me.evtedex.jvisualizer.backend.vm.values;

import com.fasterxml.jackson.annotation.JsonProperty;

import me.evtedex.jvisualizer.backend.vm.types.DoubleType;

public class DoubleValue extends PrimitiveValue {
    private final double value;

    private DoubleValue(final double value) {
        super(DoubleType.create());

        this.value = value;
    }

    public static DoubleValue fromJdi(com.sun.jdi.DoubleValue jdiDoubleValue) {
        return new DoubleValue(jdiDoubleValue.value());
    }

    @JsonProperty
    public double getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return Double.toString(this.value);
    }
}
