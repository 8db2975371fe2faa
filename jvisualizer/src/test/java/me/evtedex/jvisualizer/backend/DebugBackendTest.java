/*
 * Runs DebugBackend on the Fixture program and checks the states it reports as it is stepped. The
 * backend's start runs on its own thread and hands each event to a listener that adds it to a
 * blocking queue. The test thread sends a DebugAction through step and then takes the next event,
 * waiting up to 30 seconds. The helpers pair every step with one poll, so each event stays matched
 * to the action that caused it.
 */
package me.evtedex.jvisualizer.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.tools.ToolProvider;

import me.evtedex.jvisualizer.ProjectConfig;
import me.evtedex.jvisualizer.Visualizer;
import me.evtedex.jvisualizer.backend.Backend.DebugAction;
import me.evtedex.jvisualizer.backend.events.DebugEvent;
import me.evtedex.jvisualizer.backend.events.DebugFinishedEvent;
import me.evtedex.jvisualizer.backend.events.DebugPausedEvent;
import me.evtedex.jvisualizer.backend.vm.structure.DebugState;
import me.evtedex.jvisualizer.backend.vm.structure.LocalVariable;
import me.evtedex.jvisualizer.backend.vm.structure.StackFrame;
import me.evtedex.jvisualizer.backend.vm.values.IntegerValue;
import me.evtedex.jvisualizer.backend.vm.values.ObjectReferenceValue;
import me.evtedex.jvisualizer.backend.vm.values.Value;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DebugBackendTest {

  private static final String FIXTURE = "me/evtedex/jvisualizer/fixture/Fixture";

  /**
   * Filled by the backend thread through the listener and drained by the test thread, which blocks
   * here until the next event arrives.
   */
  private final BlockingQueue<DebugEvent> events = new LinkedBlockingQueue<>();

  private DebugBackend backend;

  @Test
  void stepsThroughTheFixtureToItsEnd() throws Exception {
    start(new ProjectConfig(Path.of("src/test/java"), List.of(Path.of("target/test-classes")),
            FIXTURE.replace('/', '.')));

    assertEquals(23, next().getStack().getCurrentFrame().getLocation().getLine());
    assertEquals(24, step(DebugAction.STEP).getStack().getCurrentFrame().getLocation().getLine());
    step(DebugAction.STEP);

    // STEP_INTO enters add, so the stack grows to two frames, and the first variable of the new
    // frame is its argument value, here 2.
    final DebugState entered = step(DebugAction.STEP_INTO);
    final StackFrame frame = entered.getStack().getCurrentFrame();
    assertEquals(2, entered.getStack().size());
    assertEquals("add", frame.getLocation().getMethod().getName());
    assertNotNull(frame.getThisObject());
    final LocalVariable argument = frame.getVariables().get(0);
    assertEquals("value", argument.getName());
    assertTrue(argument.isArgument());
    assertEquals(2, ((IntegerValue) frame.getValue(argument)).getValue());

    step(DebugAction.STEP);
    // This second STEP leaves add, and the paused state carries the value it returned, 42.
    final DebugState returned = step(DebugAction.STEP);
    assertEquals(42, ((IntegerValue) returned.getReturnValue()).getValue());

    // an object that refers to itself is returned; the next step keeps it on the heap
    stepOverTo(27);
    step(DebugAction.STEP_INTO);
    step(DebugAction.STEP);
    final Value linked = step(DebugAction.STEP).getReturnValue();
    // contains(linked) holds because the returned object has a value that is a reference back to
    // the same object.
    assertTrue(((ObjectReferenceValue) linked).getValues().contains(linked));
    step(DebugAction.STEP);

    // into a method reference: its generated class has no debug information and is skipped
    stepOverTo(29);
    assertEquals("main", step(DebugAction.STEP_INTO).getStack().getCurrentFrame().getLocation()
            .getMethod().getName());

    // Steps until the finished event. output keeps the text from the last unfinished state, so the
    // final check sees everything the program printed before it ended.
    String output = "";
    DebugEvent event;
    do {
      backend.step(DebugAction.STEP);
      // poll returns null after 30 seconds without an event, which fails the test here instead of
      // leaving it hanging.
      event = events.poll(30, TimeUnit.SECONDS);
      assertNotNull(event, "no event after a step");
      if (!event.getDebugState().isFinished()) {
        output = event.getDebugState().getOutput();
      }
    } while (!(event instanceof DebugFinishedEvent));
    assertTrue(event.getDebugState().isFinished());
    assertEquals("result 42" + System.lineSeparator(), output);
  }

  @Test
  void mainClassWithoutLocalVariablesRunsToItsEnd(@TempDir final Path classes) throws Exception {
    // as plain javac compiles: lines and source file, no local variables
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-g:source,lines",
            "-d", classes.toString(), "src/test/java/" + FIXTURE + ".java"));
    start(new ProjectConfig(Path.of("src/test/java"), List.of(classes), FIXTURE.replace('/', '.')));

    // No pause comes first: the very first event must already be the finish.
    assertInstanceOf(DebugFinishedEvent.class, events.poll(30, TimeUnit.SECONDS));
  }

  @Test
  void projectWithoutSourceRootPausesOnlyAtMain(@TempDir final Path project) throws Exception {
    final Path classFile = project.resolve("target/classes").resolve(FIXTURE + ".class");
    Files.createDirectories(classFile.getParent());
    Files.copy(Path.of("target/test-classes").resolve(FIXTURE + ".class"), classFile);
    // ProjectConfig(project) is expected to find the main class in target/classes; no
    // src/main/java folder is created here.
    start(new ProjectConfig(project));

    // The pause at main still reports the fixture's source path relative to the source root, and
    // one STEP then finishes the run with no further stop.
    assertEquals(FIXTURE + ".java",
            next().getStack().getCurrentFrame().getLocation().getRelativeSourceFile());
    backend.step(DebugAction.STEP);
    assertInstanceOf(DebugFinishedEvent.class, events.poll(30, TimeUnit.SECONDS));
  }

  private void start(final ProjectConfig config) throws Exception {
    // Visualizer.start sets the config that the state reads before it creates the backend
    final Field configField = Visualizer.class.getDeclaredField("config");
    // config is a static field, so set takes null as its target; the value stays in place for any
    // later test in the same JVM.
    configField.setAccessible(true);
    configField.set(null, config);

    backend = new DebugBackend(config);
    backend.addListener(events::add);
    // start runs on a separate thread so that the test thread can send steps and wait for events
    // in the meantime.
    new Thread(backend::start).start();
  }

  private void stepOverTo(final int line) throws InterruptedException {
    int steps = 0;
    // Each iteration sends one STEP; the test fails once ten steps in a row have missed the line.
    while (step(DebugAction.STEP).getStack().getCurrentFrame().getLocation().getLine() != line) {
      assertTrue(++steps < 10, "line " + line + " not reached");
    }
  }

  private DebugState step(final DebugAction action) throws InterruptedException {
    backend.step(action);
    return next();
  }

  private DebugState next() throws InterruptedException {
    final DebugEvent event = events.poll(30, TimeUnit.SECONDS);
    // Any other event, such as the finish, or a null after the timeout, fails the test here.
    assertInstanceOf(DebugPausedEvent.class, event);
    return event.getDebugState();
  }
}
