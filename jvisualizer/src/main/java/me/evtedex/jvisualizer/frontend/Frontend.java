/*
 * Contract for a user interface started against a given backend.
 */
package me.evtedex.jvisualizer.frontend;

import me.evtedex.jvisualizer.backend.Backend;

public interface Frontend {
    void init(Backend backend);
}
