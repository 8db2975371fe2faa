/*
 * Callback for debug events; returning true from isDestroyed gets the listener removed after the
 * next dispatch.
 */
package me.evtedex.jvisualizer.backend.events;

import java.util.EventListener;

@FunctionalInterface
public interface DebugEventListener extends EventListener {

    void consume(DebugEvent debugEvent);

    default boolean isDestroyed() {
        return false;
    }

}
