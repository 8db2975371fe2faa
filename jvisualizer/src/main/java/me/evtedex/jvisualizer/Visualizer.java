/*
 * Holds the program-wide ProjectConfig and version text, and wires a DebugBackend to a
 * WebFrontend. start stores the config in a static field before anything else, so getConfig
 * returns null until start has run. It then hands the backend to the frontend and calls
 * backend.start in the calling thread.
 */
package me.evtedex.jvisualizer;

import me.evtedex.jvisualizer.backend.Backend;
import me.evtedex.jvisualizer.backend.DebugBackend;
import me.evtedex.jvisualizer.frontend.Frontend;
import me.evtedex.jvisualizer.frontend.web.WebFrontend;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry class of the entire program.
 */
public abstract class Visualizer {

  private static final Logger LOG = LoggerFactory.getLogger(Visualizer.class);

  private static final String VERSION = "0.1.5";

  private static String additionalVersionString = "";

  /**
   * Set only by start and never cleared.
   */
  private static ProjectConfig config;

  public static ProjectConfig getConfig() {
    return config;
  }

  /**
   * Initiates the launch of the frontend
   *
   * @param config
   *     a ProjectConfig object as a basis for the visualization
   */
  public static void start(final ProjectConfig config) {
    LOG.info("jVisualizer started, proceeding to visualization stage");

    Visualizer.config = config;

    final Backend backend = new DebugBackend(config);
    final Frontend frontend = new WebFrontend();

    // The frontend gets the backend before start is called, because start keeps running the
    // debugging loop until the visualizee VM ends.
    frontend.init(backend);

    backend.start();
  }

  /**
   * @return the jVisualizer version
   */
  public static String getVersion() {
    // The extra text is appended in parentheses only when it is non-null and non-empty, e.g.
    // "0.1.5" plus "dev" gives "0.1.5 (dev)".
    return VERSION + ((additionalVersionString == null || additionalVersionString.isEmpty()) ? "" :
            " (" + additionalVersionString + ")");
  }

  public static void setAdditionalVersionString(String additionalVersionString) {
    Visualizer.additionalVersionString = additionalVersionString;
  }
}
