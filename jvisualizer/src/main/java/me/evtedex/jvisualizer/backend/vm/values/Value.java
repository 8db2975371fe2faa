/*
 * Base of every value read from the debugged VM, each carrying a Type exposed as JSON. fromJdi
 * picks a subclass by the JDI kind: primitives, object references (through the reference cache),
 * void, null, and an anonymous value with a placeholder type for anything else.
 */
package me.evtedex.jvisualizer.backend.vm.values;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sun.jdi.ObjectReference;

import me.evtedex.jvisualizer.backend.vm.types.Type;

public abstract class Value {

    private final Type type;

    protected Value(Type type) {
        this.type = type;
    }

    public static Value fromJdi(com.sun.jdi.Value jdiValue) {
        Value newValue;
        if(jdiValue instanceof com.sun.jdi.PrimitiveValue jdiPrimitiveValue) {
            newValue = PrimitiveValue.fromJdi(jdiPrimitiveValue);
        } else if(jdiValue instanceof ObjectReference jdiObjectReference) {
            newValue = ReferenceValue.fromJdi(jdiObjectReference);
        } else if(jdiValue instanceof com.sun.jdi.VoidValue) {
            newValue = new VoidValue();
        } else if(jdiValue == null) {
            newValue = new NullValue();
        } else {
            // Anonymous subclasses let the abstract Value and Type be instantiated for kinds with
            // no dedicated class.
            newValue = new Value(new Type("%unknownType%") { }) { };
        }
        return newValue;
    }

    @JsonProperty
    public Type getType() {
        return type;
    }
}
