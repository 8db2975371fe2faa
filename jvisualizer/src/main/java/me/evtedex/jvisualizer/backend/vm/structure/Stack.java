/*
 * The call stack of a suspended thread, built from JDI frames and held with the innermost frame on
 * top.
 */
package me.evtedex.jvisualizer.backend.vm.structure;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.ThreadReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Stack {

    @JsonProperty("frames")
    private final java.util.Stack<StackFrame> stackFrames = new java.util.Stack<>();

    private Stack(List<StackFrame> stackFrames) {
        this.stackFrames.addAll(stackFrames);
        // JDI lists the innermost frame first; reverse so it ends up on top of the stack
        Collections.reverse(this.stackFrames);
    }

    /**
     * The thread must be suspended, or frames() throws IncompatibleThreadStateException. Frames
     * are converted in JDI order, and the constructor then reverses them.
     */
    public static Stack fromJdi(ThreadReference jdiThreadReference) throws IncompatibleThreadStateException, AbsentInformationException {
        List<StackFrame> frames = new ArrayList<>();

        for (com.sun.jdi.StackFrame jdiStackFrame : jdiThreadReference.frames()) {
            frames.add(StackFrame.fromJdi(jdiStackFrame));
        }

        return new Stack(frames);
    }

    /**
     * peek throws EmptyStackException when the stack holds no frames.
     */
    public StackFrame getCurrentFrame() {
        return stackFrames.peek();
    }

    /**
     * Index 0 is the outermost frame. If main calls f, JDI lists [f, main] and the stack holds
     * [main, f], so getFrame(0) is main and getCurrentFrame is f.
     */
    public StackFrame getFrame(int index) {
        return stackFrames.get(index);
    }

    public int size() {
        return stackFrames.size();
    }

}
