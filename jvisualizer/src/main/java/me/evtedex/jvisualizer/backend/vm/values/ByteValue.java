/*
 * Wraps one byte read from the target VM together with the shared "byte" type. The value reaches
 * JSON through getValue and prints in decimal, so (byte) -1 prints "-1".
 */
package me.evtedex.jvisualizer.backend.vm.values;

import com.fasterxml.jackson.annotation.JsonProperty;

import me.evtedex.jvisualizer.backend.vm.types.ByteType;

public class ByteValue extends PrimitiveValue {
    private final byte value;

    private ByteValue(final byte value) {
        super(ByteType.create());

        this.value = value;
    }

    public static ByteValue fromJdi(com.sun.jdi.ByteValue jdiByteValue) {
        return new ByteValue(jdiByteValue.value());
    }

    @JsonProperty
    public byte getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return Byte.toString(this.value);
    }
}
