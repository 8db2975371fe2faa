/*
 * Runs VisualizeMojo as Maven would, with its project field set by reflection, against either this
 * module's compiled test classes or its main classes. The first test runs execute on a thread,
 * polls the fixed port until the state answers 200, then sends steps without a depth until the
 * answer reports finished, and checks the version string the plugin reports. The second checks
 * that a project without a main class gets one logged error and that execute returns.
 */
package me.evtedex.jvisualizer.mavenplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.plugin.logging.SystemStreamLog;
import org.apache.maven.project.MavenProject;
import org.junit.jupiter.api.Test;

/**
 * The only test class of this module that starts the web server: it binds a fixed port.
 */
class VisualizeMojoTest {

  private final HttpClient client = HttpClient.newHttpClient();

  @Test
  void visualizesTheFirstMainClassUntilTheProgramEnds() throws Exception {
    final VisualizeMojo mojo = mojoFor("target/test-classes");
    final Thread execution = new Thread(() -> {
      try {
        mojo.execute();
      } catch (final Exception ex) {
        throw new IllegalStateException(ex);
      }
    });
    execution.start();

    int status = 0;
    // Up to 100 polls 100 ms apart; a refused connection only means the server is not up yet.
    for (int attempt = 0; status != 200 && attempt < 100; attempt++) {
      Thread.sleep(100);
      try {
        status = get("/api/getDebugState").statusCode();
      } catch (final ConnectException ex) {
        // the server is not up yet
      }
    }
    assertEquals(200, status);

    int steps = 0;
    // The match expects a space after the colon, so it depends on how the server formats its JSON.
    while (!get("/api/step").body().contains("\"finished\": true")) {
      assertTrue(++steps < 10, "program did not finish");
    }
    // Gives the mojo thread up to 30 seconds to return once the program has ended; the next
    // assertion fails if it is still running.
    execution.join(30_000);
    assertFalse(execution.isAlive());
    assertEquals("\"0.1.5 (Maven Plugin 0.1.5)\"", get("/api/getVersion").body());
  }

  @Test
  void projectWithoutMainClassLogsTheErrorAndReturns() throws Exception {
    final List<String> errors = new ArrayList<>();
    final VisualizeMojo mojo = mojoFor("target/classes");
    // Only the two-argument error is captured, and the test expects exactly this one message.
    mojo.setLog(new SystemStreamLog() {
      @Override
      public void error(final CharSequence content, final Throwable error) {
        errors.add(content.toString());
      }
    });

    mojo.execute();

    assertEquals(List.of("Could not create project configuration. No main class found."), errors);
  }

  /** The mojo as Maven injects it, for a project compiled to the given folder. */
  private static VisualizeMojo mojoFor(final String outputDirectory) throws Exception {
    final MavenProject project = new MavenProject();
    // Both paths are absolute, as Maven sets them; the output folder decides which classes are
    // scanned for a main class.
    project.addCompileSourceRoot(Path.of("src/test/java").toAbsolutePath().toString());
    project.getBuild().setOutputDirectory(Path.of(outputDirectory).toAbsolutePath().toString());
    final VisualizeMojo mojo = new VisualizeMojo();
    final Field projectField = VisualizeMojo.class.getDeclaredField("project");
    projectField.setAccessible(true);
    projectField.set(mojo, project);
    return mojo;
  }

  private HttpResponse<String> get(final String path) throws Exception {
    return client.send(HttpRequest.newBuilder(URI.create("http://localhost:16123" + path)).build(),
            HttpResponse.BodyHandlers.ofString());
  }
}
