/*
 * Signals that the debugged program has ended; its state is a finished DebugState whose stack,
 * heap, output and return value are null.
 */
package me.evtedex.jvisualizer.backend.events;

import me.evtedex.jvisualizer.backend.vm.structure.DebugState;

public class DebugFinishedEvent extends DebugEvent {

    private final DebugState debugState = DebugState.createFinishedState();

    public DebugFinishedEvent(Object source) {
        super(source);
    }

    @Override
    public DebugState getDebugState() {
        return debugState;
    }

}
