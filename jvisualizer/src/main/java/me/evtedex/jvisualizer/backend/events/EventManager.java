/*
 * Keeps a synchronized set of debug event listeners and passes each dispatched event to every one
 * of them, then drops listeners that report themselves destroyed.
 */
package me.evtedex.jvisualizer.backend.events;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventManager {

    private static final Logger LOG = LoggerFactory.getLogger(EventManager.class);

    private final Set<DebugEventListener> listeners = Collections.synchronizedSet(new HashSet<>());

    public boolean addListener(DebugEventListener listener) {
        return listeners.add(listener);
    }

    public boolean removeListener(DebugEventListener listener) {
        return listeners.remove(listener);
    }

    public void dispatch(DebugEvent event) {
        LOG.trace("Event \"{}\" dispatched", event.getClass().getSimpleName());
        // Iterating a synchronized set needs a lock on the set itself, and holding it makes add
        // and remove wait for the dispatch. Call order is unspecified. consume must not add or
        // remove listeners, because changing the set during forEach throws.
        synchronized (listeners) {
            listeners.forEach(listener -> listener.consume(event));
            // listeners that report themselves as destroyed are dropped after each dispatch
            listeners.removeIf(DebugEventListener::isDestroyed);
        }
    }

}
