/*
 * Converts a JDI primitive value to the matching value class by testing each JDI value interface
 * in turn. It delegates to that class's fromJdi, which attaches the shared primitive type.
 */
package me.evtedex.jvisualizer.backend.vm.values;

import com.sun.jdi.CharValue;

import me.evtedex.jvisualizer.backend.vm.types.Type;

public abstract class PrimitiveValue extends Value {
    protected PrimitiveValue(final Type type) {
        super(type);
    }

    public static PrimitiveValue fromJdi(final com.sun.jdi.PrimitiveValue jdiPrimitiveValue) {
        if (jdiPrimitiveValue instanceof com.sun.jdi.BooleanValue jdiBooleanValue)
            return BooleanValue.fromJdi(jdiBooleanValue);
        else if (jdiPrimitiveValue instanceof com.sun.jdi.ByteValue jdiByteValue)
            return ByteValue.fromJdi(jdiByteValue);
        else if (jdiPrimitiveValue instanceof CharValue jdiCharValue)
            return CharacterValue.fromJdi(jdiCharValue);
        else if (jdiPrimitiveValue instanceof com.sun.jdi.DoubleValue jdiDoubleValue)
            return DoubleValue.fromJdi(jdiDoubleValue);
        else if (jdiPrimitiveValue instanceof com.sun.jdi.FloatValue jdiFloatValue)
            return FloatValue.fromJdi(jdiFloatValue);
        else if (jdiPrimitiveValue instanceof com.sun.jdi.IntegerValue jdiIntegerValue)
            return IntegerValue.fromJdi(jdiIntegerValue);
        else if (jdiPrimitiveValue instanceof com.sun.jdi.LongValue jdiLongValue)
            return LongValue.fromJdi(jdiLongValue);
        else if (jdiPrimitiveValue instanceof com.sun.jdi.ShortValue jdiShortValue)
            return ShortValue.fromJdi(jdiShortValue);
        else {
            // An unmatched JDI value gets an anonymous value whose placeholder type, unlike
            // PrimitiveType's fallback, is never put in the type cache. The underlying value
            // itself is not kept.
            return new PrimitiveValue(new Type("%unknownPrimitiveType%") {
            }) {
            };
        }
    }
}
