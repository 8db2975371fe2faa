/*
 * Snapshot of a debugged program at one pause: call stack, heap objects, output so far and the
 * current return value. It also holds the return value and method carried over from the previous
 * snapshot. merge builds each next snapshot from the one before, and createFinishedState builds
 * the end marker. Every field is written to JSON, and return values go through
 * ReturnValueSerializer.
 */
package me.evtedex.jvisualizer.backend.vm.structure;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import me.evtedex.jvisualizer.backend.vm.json.ReturnValueSerializer;
import me.evtedex.jvisualizer.backend.vm.values.Value;

public class DebugState {

    @JsonProperty
    private final Stack stack;
    @JsonProperty
    private final Heap heap;
    @JsonProperty
    private final String output;

    @JsonProperty
    @JsonSerialize(using = ReturnValueSerializer.class)
    private final Value returnValue;
    /**
     * lastReturnedValue and lastMethod are set only by merge, so both stay null in states built by
     * the constructor or createFinishedState.
     */
    @JsonProperty
    @JsonSerialize(using = ReturnValueSerializer.class)
    private Value lastReturnedValue;
    @JsonProperty
    private Method lastMethod;

    @JsonProperty
    private boolean finished;

    public DebugState(Stack stack, Heap heap, String output, Value returnValue) {
        this.stack = stack;
        this.heap = heap;
        this.output = output;
        this.returnValue = returnValue;

        finished = false;
    }

    public static DebugState createFinishedState() {
        DebugState newDebugState = new DebugState(null, null, null, null);
        newDebugState.finished = true;
        return newDebugState;
    }

    /**
     * This state's stack must be non-null and hold a frame, because the last method is read from
     * its current frame, where the previous pause happened. The output passed in is appended; for
     * example, "a" merged with "b" gives "ab".
     */
    public DebugState merge(Stack stack, Heap heap, String output, Value returnValue) {
        // output accumulates; the previous return value and method become the "last" ones
        DebugState newDebugState = new DebugState(stack, heap, this.output + output, returnValue);
        newDebugState.lastReturnedValue = this.returnValue;
        newDebugState.lastMethod = this.stack.getCurrentFrame().getLocation().getMethod();
        return newDebugState;
    }

    public Stack getStack() {
        return stack;
    }

    public Heap getHeap() {
        return heap;
    }

    public String getOutput() {
        return output;
    }

    public boolean isFinished() {
        return finished;
    }

    public Value getReturnValue() {
        return returnValue;
    }

    public Value getLastReturnedValue() {
        return lastReturnedValue;
    }

    public Method getLastMethod() {
        return lastMethod;
    }
}
