/*
 * Wraps one long read from the target VM together with the shared "long" type. It prints without a
 * suffix, so 5L gives "5".
 */
package me.evtedex.jvisualizer.backend.vm.values;

import com.fasterxml.jackson.annotation.JsonProperty;

import me.evtedex.jvisualizer.backend.vm.types.LongType;

public class LongValue extends PrimitiveValue {
    private final long value;

    public LongValue(final long value) {
        super(LongType.create());

        this.value = value;
    }

    public static LongValue fromJdi(com.sun.jdi.LongValue jdiLongValue) {
        return new LongValue(jdiLongValue.value());
    }

    @JsonProperty
    public long getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return Long.toString(this.value);
    }

}
