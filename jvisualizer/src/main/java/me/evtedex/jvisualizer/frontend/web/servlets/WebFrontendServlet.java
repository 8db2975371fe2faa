/*
 * Base for the API servlets, giving them one static backend set by the web frontend and one shared
 * Jackson mapper.
 */
package me.evtedex.jvisualizer.frontend.web.servlets;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

import jakarta.servlet.http.HttpServlet;

import me.evtedex.jvisualizer.backend.Backend;

public abstract class WebFrontendServlet extends HttpServlet {

    /**
     * Static because Jetty creates the servlet instances; it stays null until setBackend is
     * called.
     */
    private static Backend backend;

    /**
     * All auto-detection is off, so only members explicitly annotated, such as with JsonProperty,
     * are read or written.
     */
    protected static final ObjectMapper jsonMapper = JsonMapper.builder()
            .disable(
                    MapperFeature.AUTO_DETECT_CREATORS,
                    MapperFeature.AUTO_DETECT_FIELDS,
                    MapperFeature.AUTO_DETECT_GETTERS,
                    MapperFeature.AUTO_DETECT_SETTERS,
                    MapperFeature.AUTO_DETECT_IS_GETTERS
            )
            .build();

    protected static Backend getBackend() {
        return backend;
    }

    public static void setBackend(Backend backend) {
        WebFrontendServlet.backend = backend;
    }
}
