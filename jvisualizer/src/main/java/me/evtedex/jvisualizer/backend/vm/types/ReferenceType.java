/*
 * Dispatches a JDI reference type to the array, class or interface converter. Anything else gets a
 * cached placeholder type.
 */
package me.evtedex.jvisualizer.backend.vm.types;

public abstract class ReferenceType extends Type {
    protected ReferenceType(final String name) {
        super(name);
    }

    public static ReferenceType fromJdi(final com.sun.jdi.ReferenceType jdiReferenceType) {
        // No cache lookup happens here, so a direct call builds a new instance every time.
        // Type.fromJdi checks the name cache before it reaches this method.
        if (jdiReferenceType instanceof com.sun.jdi.ArrayType jdiArrayType)
            return ArrayType.fromJdi(jdiArrayType);
        else if (jdiReferenceType instanceof com.sun.jdi.ClassType jdiClassType)
            return ClassType.fromJdi(jdiClassType);
        else if (jdiReferenceType instanceof com.sun.jdi.InterfaceType jdiInterfaceType)
            return InterfaceType.fromJdi(jdiInterfaceType);
        else {
            var newType = new ReferenceType("%unknownReferenceType%") {
            };
            newType.cache();
            return newType;
        }
    }
}
