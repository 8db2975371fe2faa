/*
 * Starts the whole visualizer for the Fixture program on a thread and drives it over HTTP on
 * localhost port 16123, checking the JSON state, stepping by depth, the version and the served
 * page. The test first waits for the server to accept connections, then for the state to stop
 * answering 503, and afterwards alternates step requests with state reads. Heap objects are looked
 * up by matching a reference against the ids listed under heap/objects.
 */
package me.evtedex.jvisualizer.frontend.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.List;

import me.evtedex.jvisualizer.ProjectConfig;
import me.evtedex.jvisualizer.Visualizer;

import org.junit.jupiter.api.Test;

/**
 * The only test class of this module that starts the web server: it binds a fixed port.
 */
class WebFrontendTest {

  private final HttpClient client = HttpClient.newHttpClient();

  private final ObjectMapper mapper = new ObjectMapper();

  @Test
  void servesStateStepsVersionAndPage() throws Exception {
    final Thread visualizer = new Thread(() -> Visualizer.start(new ProjectConfig(
            Path.of("src/test/java"), List.of(Path.of("target/test-classes")),
            "me.evtedex.jvisualizer.fixture.Fixture")));
    visualizer.start();

    // awaitServer retries only refused connections; a 503 means the server is up but the state is
    // not ready yet, and it must carry Retry-After 1.
    HttpResponse<String> response = awaitServer("/api/getDebugState");
    while (response.statusCode() == 503) {
      assertEquals("1", response.headers().firstValue("Retry-After").orElse(null));
      Thread.sleep(100);
      response = get("/api/getDebugState");
    }
    assertEquals(200, response.statusCode());
    JsonNode state = mapper.readTree(response.body());
    // Frames are listed from main outward, so after the step into below the entered constructor
    // sits at frames/1.
    JsonNode frame = state.at("/stack/frames/0");
    assertEquals(23, frame.at("/location/line").asInt());
    assertEquals("me/evtedex/jvisualizer/fixture/Fixture.java",
            frame.at("/location/sourceFile").asText());
    assertTrue(frame.at("/location/sourceCode").asText().contains("new Fixture(40)"));
    // An object variable holds only a reference, which is the id of an entry in the heap list.
    assertEquals("String[]", heapObject(state, frame.at("/variables/args/value/reference"))
            .at("/type/simpleName").asText());

    // into the constructor: it has "this", and stepping out returns it
    assertEquals(false, step("into"));
    state = state();
    final JsonNode thisObject = state.at("/stack/frames/1/thisObject");
    assertEquals(2, state.at("/stack/frames").size());
    step("out");
    assertEquals(thisObject, state().get("returnValue"));

    step("over");
    step("over");
    step("nonsense");
    state = state();
    assertEquals(25, state.at("/stack/frames/0/location/line").asInt());
    final JsonNode fixture = heapObject(state, state.at("/stack/frames/0/variables/fixture/value/reference"));
    // Each field maps its name to a variable with its type and a value. A primitive keeps its
    // value inline, while offset and label are references to heap entries, here a boxed 2 and the
    // string fixture.
    assertEquals(40, fixture.at("/fields/base/value/value").asInt());
    assertEquals("int", fixture.at("/fields/base/variable/type/name").asText());
    assertEquals(2, heapObject(state, fixture.at("/fields/offset/value/reference"))
            .at("/value/value").asInt());
    assertEquals("fixture", heapObject(state, fixture.at("/fields/label/value/reference"))
            .get("value").asText());
    // A null field is shown as a value whose type name is null.
    assertEquals("null", fixture.at("/fields/next/value/type/name").asText());
    assertEquals("[{\"type\":{\"name\":\"int\",\"simpleName\":\"int\"},\"value\":1},"
                    + "{\"type\":{\"name\":\"int\",\"simpleName\":\"int\"},\"value\":2}]",
            heapObject(state, state.at("/stack/frames/0/variables/values/value/reference"))
                    .get("elements").toString());

    step("into");
    step("out");
    assertEquals(42, state().at("/returnValue/value").asInt());

    // The run must end within twenty over steps; join then waits up to 30 seconds but does not
    // check that the thread ended.
    int steps = 0;
    while (!step("over")) {
      assertTrue(++steps < 20, "program did not finish");
    }
    visualizer.join(30_000);

    // The server still serves the page and the version after the program has finished.
    final String page = get("/web/").body();
    for (final String depth : List.of("over", "into", "out")) {
      assertTrue(page.contains("onclick=\"step('" + depth + "')\""), depth);
    }

    response = get("/api/getVersion");
    assertEquals("\"" + Visualizer.getVersion() + "\"", response.body());
    assertEquals("no-cache", response.headers().firstValue("Cache-Control").orElse(null));
  }

  /**
   * Linear search over the heap list; fails the test if no object has that id.
   */
  private JsonNode heapObject(final JsonNode state, final JsonNode reference) {
    for (final JsonNode object : state.at("/heap/objects")) {
      if (object.get("id").equals(reference)) {
        return object;
      }
    }
    throw new AssertionError("no heap object " + reference);
  }

  private JsonNode state() throws Exception {
    return mapper.readTree(get("/api/getDebugState").body());
  }

  private boolean step(final String depth) throws Exception {
    final HttpResponse<String> response = get("/api/step?depth=" + depth);
    // Also checks the cross-origin header that DefaultHeaderFilter puts on every answer.
    assertEquals("*", response.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
    return mapper.readTree(response.body()).get("finished").asBoolean();
  }

  private HttpResponse<String> awaitServer(final String path) throws Exception {
    for (int attempt = 0; ; attempt++) {
      try {
        return get(path);
      } catch (ConnectException ex) {
        // Gives up after 102 attempts, about ten seconds at 100 ms apart.
        if (attempt > 100) {
          throw ex;
        }
        Thread.sleep(100);
      }
    }
  }

  private HttpResponse<String> get(final String path) throws Exception {
    return client.send(HttpRequest.newBuilder(URI.create("http://localhost:16123" + path)).build(),
            HttpResponse.BodyHandlers.ofString());
  }
}
