/*
 * Starts an embedded Jetty server on localhost port 16123 that serves classpath "webcontent" files
 * under /web and JSON servlets under /api, then opens the default browser at the /web URL when the
 * desktop allows it. init stores the backend before the servlets are attached, because
 * attachServlets hands it to the shared servlet base that every API servlet reads. Any startup
 * error is logged and rethrown unchecked.
 */
package me.evtedex.jvisualizer.frontend.web;

import jakarta.servlet.DispatcherType;

import java.awt.Desktop;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.EnumSet;

import me.evtedex.jvisualizer.backend.Backend;
import me.evtedex.jvisualizer.frontend.Frontend;
import me.evtedex.jvisualizer.frontend.web.servlets.GetDebugStateServlet;
import me.evtedex.jvisualizer.frontend.web.servlets.GetVersionServlet;
import me.evtedex.jvisualizer.frontend.web.servlets.StepServlet;
import me.evtedex.jvisualizer.frontend.web.servlets.WebFrontendServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.resource.Resource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebFrontend implements Frontend {

    private static final Logger LOG = LoggerFactory.getLogger(WebFrontend.class);

    public static final int SERVER_PORT = 16123;
    public static final String SERVER_ADDRESS = "localhost";

    private static String getBaseURL() {
        return "http://" + SERVER_ADDRESS + ":" + SERVER_PORT + "/web";
    }

    private Backend backend;

    @Override
    public void init(Backend backend) {
        this.backend = backend;

        try {
            // Binds to the loopback name only, so the server accepts connections from the same
            // machine.
            Server server = new Server(new InetSocketAddress(SERVER_ADDRESS, SERVER_PORT));

            // The list offers each request to its handlers in order, the /web context first and
            // then /api, until one handles it.
            HandlerList handlers = new HandlerList();
            attachStaticWebContent(handlers);
            attachServlets(handlers);
            server.setHandler(handlers);

            // start returns once the server runs on its own threads; init does not join it.
            server.start();

            LOG.info("Web frontend started at \"{}\", opening default browser", getBaseURL());
            // On machines without browse support nothing opens and only the logged URL remains.
            if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(getBaseURL()));
            }
        } catch (Exception ex) {
            // Errors from browse or the URI also land here, after the server has already started.
            LOG.error("Web frontend was interrupted or could not be started", ex);
            throw new RuntimeException("Web frontend was interrupted or could not be started", ex);
        }

    }

    private void attachStaticWebContent(HandlerList handlers) {
        ResourceHandler handler = new ResourceHandler();
        // Static files come from the "webcontent" directory on the classpath.
        handler.setBaseResource(Resource.newClassPathResource("webcontent"));
        // Directory listings are off, so a folder without a welcome file is not listed.
        handler.setDirAllowed(false);
        // A request for /web/ serves index.html, or index.htm when that is absent.
        handler.setWelcomeFiles(new String[]{"index.html", "index.htm"});

        ContextHandler contextHandler = new ContextHandler("/web");
        contextHandler.setHandler(handler);
        handlers.addHandler(contextHandler);
    }

    private void attachServlets(HandlerList handlers) {
        ServletContextHandler handler = new ServletContextHandler();

        // Servlets become /api/step, /api/getDebugState and /api/getVersion.
        handler.setContextPath("/api");
        // DefaultHeaderFilter runs for direct requests only, not forwards or includes.
        handler.addFilter(DefaultHeaderFilter.class, "*", EnumSet.of(DispatcherType.REQUEST));
        // Jetty builds the servlets from their classes, so they cannot receive the backend by
        // constructor; the static setter must run before the first request.
        WebFrontendServlet.setBackend(backend);

        handler.addServlet(StepServlet.class, "/step");
        handler.addServlet(GetDebugStateServlet.class, "/getDebugState");
        handler.addServlet(GetVersionServlet.class, "/getVersion");

        handlers.addHandler(handler);
    }


}
