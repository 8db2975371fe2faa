/*
 * Answers every GET with status 200 and the result of Visualizer.getVersion, written as UTF-8 JSON
 * through the jsonMapper inherited from WebFrontendServlet.
 */
package me.evtedex.jvisualizer.frontend.web.servlets;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import me.evtedex.jvisualizer.Visualizer;

public class GetVersionServlet extends WebFrontendServlet {
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType("application/json;charset=utf-8");
        // The version string comes out as a quoted JSON string, which is what the web and plugin
        // tests compare against.
        jsonMapper.writeValue(response.getWriter(), Visualizer.getVersion());
    }
}
