/*
 * Serves the backend's current debug state as JSON on GET. While the backend has none yet it
 * answers 503 with Retry-After 1, so the client can poll again a second later.
 */
package me.evtedex.jvisualizer.frontend.web.servlets;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import me.evtedex.jvisualizer.backend.vm.structure.DebugState;

public class GetDebugStateServlet extends WebFrontendServlet {
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        DebugState debugState = getBackend().getDebugState();
        if(debugState == null) {
            // initial state not (yet) available
            response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            response.setHeader("Retry-After", "1");
        } else {
            response.setStatus(HttpServletResponse.SC_OK);
            response.setContentType("application/json;charset=utf-8");
            // The shared mapper writes only members marked with JsonProperty, such as a value's id
            // and type.
            jsonMapper.writeValue(response.getWriter(), debugState);
        }
    }
}
