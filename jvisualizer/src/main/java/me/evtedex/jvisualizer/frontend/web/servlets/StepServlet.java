/*
 * Performs one debugger step per GET and holds the request until the backend reports the resulting
 * state, then answers whether the debuggee finished. The request thread registers a one-shot
 * listener, issues the step and meets the listener at a two-party Phaser. The listener stores the
 * new state in a field before arriving, so the request thread reads it only after the barrier.
 */
package me.evtedex.jvisualizer.frontend.web.servlets;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.concurrent.Phaser;

import me.evtedex.jvisualizer.backend.Backend;
import me.evtedex.jvisualizer.backend.events.DebugEvent;
import me.evtedex.jvisualizer.backend.events.DebugEventListener;
import me.evtedex.jvisualizer.backend.vm.structure.DebugState;

public class StepServlet extends WebFrontendServlet {

    /**
     * Two parties, the request thread and the listener's thread; each phase advances only when
     * both have arrived.
     */
    private final Phaser stepFinishedPhaser = new Phaser(2);

    private DebugState newDebugState;

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {

        // Registered before the step is issued so the event that step produces cannot be missed.
        getBackend().addListener(new DebugEventListener() {

            // Set after the first event, marking the listener as spent through isDestroyed.
            private boolean destroyed = false;

            @Override
            public boolean isDestroyed() {
                return destroyed;
            }

            @Override
            public void consume(DebugEvent event) {
                newDebugState = event.getDebugState();
                destroyed = true;
                stepFinishedPhaser.arriveAndAwaitAdvance();
            }
        });

        // "into" and "out" choose those steps; an absent or other value, e.g. depth=foo, does a
        // plain step.
        String depth = request.getParameter("depth") != null ? request.getParameter("depth") : "over";

        switch (depth) {
            case "into" -> getBackend().step(Backend.DebugAction.STEP_INTO);
            case "out" -> getBackend().step(Backend.DebugAction.STEP_OUT);
            default -> getBackend().step(Backend.DebugAction.STEP);
        }

        // Blocks until the listener has stored newDebugState and arrived.
        stepFinishedPhaser.arriveAndAwaitAdvance();
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType("application/json;charset=utf-8");
        // Hand-built JSON, e.g. {"finished": true}.
        response.getWriter().print("{\"finished\": " + newDebugState.isFinished() + "}");
    }
}
