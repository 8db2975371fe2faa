/*
 * Signals a pause of the debugged program and carries the snapshot taken at that point, which
 * getDebugState returns unchanged.
 */
package me.evtedex.jvisualizer.backend.events;

import me.evtedex.jvisualizer.backend.vm.structure.DebugState;

public class DebugPausedEvent extends DebugEvent {

    private final DebugState newDebugState;

    public DebugPausedEvent(Object source, DebugState newDebugState) {
        super(source);
        this.newDebugState = newDebugState;
    }

    @Override
    public DebugState getDebugState() {
        return newDebugState;
    }

}
