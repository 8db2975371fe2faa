/*
 * Payload-free value carrying the void type, built by Value.fromJdi for JDI void results.
 */
package me.evtedex.jvisualizer.backend.vm.values;

import me.evtedex.jvisualizer.backend.vm.types.VoidType;

public class VoidValue extends Value {

    public VoidValue() {
        super(VoidType.create());
    }
    
}
