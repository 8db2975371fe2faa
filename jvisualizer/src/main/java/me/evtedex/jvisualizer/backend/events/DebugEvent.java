/*
 * Abstract base for debugger events; each subclass supplies the DebugState snapshot it carries
 * through getDebugState.
 */
package me.evtedex.jvisualizer.backend.events;

import java.util.EventObject;

import me.evtedex.jvisualizer.backend.vm.structure.DebugState;

public abstract class DebugEvent extends EventObject {

    public DebugEvent(Object source) {
        super(source);
    }

    public abstract DebugState getDebugState();

}
