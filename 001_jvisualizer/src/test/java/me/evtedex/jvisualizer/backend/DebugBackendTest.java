package me.evtedex.jvisualizer.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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

import org.junit.jupiter.api.Test;

class DebugBackendTest {

  private final BlockingQueue<DebugEvent> events = new LinkedBlockingQueue<>();

  private DebugBackend backend;

  @Test
  void stepsThroughTheFixtureToItsEnd() throws Exception {
    final ProjectConfig config = new ProjectConfig(Path.of("src/test/java"),
            List.of(Path.of("target/test-classes")), "me.evtedex.jvisualizer.fixture.Fixture");
    // Visualizer.start sets the config that the state reads before it creates the backend
    final Field configField = Visualizer.class.getDeclaredField("config");
    configField.setAccessible(true);
    configField.set(null, config);

    backend = new DebugBackend(config);
    backend.addListener(events::add);
    new Thread(backend::start).start();

    assertEquals(23, next().getStack().getCurrentFrame().getLocation().getLine());
    assertEquals(24, step(DebugAction.STEP).getStack().getCurrentFrame().getLocation().getLine());
    step(DebugAction.STEP);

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
    final DebugState returned = step(DebugAction.STEP);
    assertEquals(42, ((IntegerValue) returned.getReturnValue()).getValue());

    String output = "";
    DebugEvent event;
    do {
      backend.step(DebugAction.STEP);
      event = events.poll(30, TimeUnit.SECONDS);
      assertNotNull(event, "no event after a step");
      if (!event.getDebugState().isFinished()) {
        output = event.getDebugState().getOutput();
      }
    } while (!(event instanceof DebugFinishedEvent));
    assertTrue(event.getDebugState().isFinished());
    assertEquals("result 42" + System.lineSeparator(), output);
  }

  private DebugState step(final DebugAction action) throws InterruptedException {
    backend.step(action);
    return next();
  }

  private DebugState next() throws InterruptedException {
    final DebugEvent event = events.poll(30, TimeUnit.SECONDS);
    assertInstanceOf(DebugPausedEvent.class, event);
    return event.getDebugState();
  }
}
