package me.evtedex.jvisualizer.backend.vm.values;

import me.evtedex.jvisualizer.backend.vm.types.NullType;

/**
 * {@link Value} representing the null value.
 * This type is not available through JDI and thus only created within the backend code.
 */
public class NullValue extends ReferenceValue {
    /**
     * Every NullValue has the fixed id -1 and the single cached "null" type.
     */
    public NullValue() {
        super(NullType.create(), -1L);
    }
}
