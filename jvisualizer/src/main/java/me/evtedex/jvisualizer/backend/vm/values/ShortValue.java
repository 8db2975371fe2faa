/*
 * Holds a short read from the debugged VM, exposed to JSON through getValue and printed as its
 * decimal text. Unlike reference values, each fromJdi call builds a new instance and nothing is
 * cached.
 */
package me.evtedex.jvisualizer.backend.vm.values;

import com.fasterxml.jackson.annotation.JsonProperty;

import me.evtedex.jvisualizer.backend.vm.types.ShortType;

public class ShortValue extends PrimitiveValue {

    private final short value;

    public ShortValue(short value) {
        super(ShortType.create());
        this.value = value;
    }

    public static ShortValue fromJdi(com.sun.jdi.ShortValue jdiShortValue) {
        return new ShortValue(jdiShortValue.value());
    }

    @JsonProperty
    public short getValue() {
        return value;
    }

    @Override
    public String toString() {
        return Short.toString(value);
    }
}
