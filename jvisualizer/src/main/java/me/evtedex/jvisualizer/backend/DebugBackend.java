/*
 * Runs the visualizee program in a separate JVM through the Java Debug Interface and turns its
 * pauses into DebugState snapshots for listeners. start launches the VM suspended, creates a
 * method-entry request for the main class, three line-step requests and a method-exit request,
 * then blocks in a loop that takes event sets until the VM disconnects or the wait is interrupted.
 * Each handled event either builds a new snapshot and dispatches a DebugPausedEvent, leaving the
 * VM suspended until step chooses a step mode and resumes it, or is skipped by resuming at once.
 * debugState and the event requests are read and replaced by both the event handlers and step.
 */
package me.evtedex.jvisualizer.backend;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.Bootstrap;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.Method;
import com.sun.jdi.StackFrame;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.VMDisconnectedException;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.connect.IllegalConnectorArgumentsException;
import com.sun.jdi.connect.LaunchingConnector;
import com.sun.jdi.connect.VMStartException;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventSet;
import com.sun.jdi.event.LocatableEvent;
import com.sun.jdi.event.MethodEntryEvent;
import com.sun.jdi.event.MethodExitEvent;
import com.sun.jdi.event.StepEvent;
import com.sun.jdi.request.MethodEntryRequest;
import com.sun.jdi.request.MethodExitRequest;
import com.sun.jdi.request.StepRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import me.evtedex.jvisualizer.ProjectConfig;
import me.evtedex.jvisualizer.backend.events.DebugEventListener;
import me.evtedex.jvisualizer.backend.events.DebugFinishedEvent;
import me.evtedex.jvisualizer.backend.events.DebugPausedEvent;
import me.evtedex.jvisualizer.backend.events.EventManager;
import me.evtedex.jvisualizer.backend.vm.structure.DebugState;
import me.evtedex.jvisualizer.backend.vm.structure.Heap;
import me.evtedex.jvisualizer.backend.vm.structure.Stack;
import me.evtedex.jvisualizer.backend.vm.values.ObjectReferenceValue;
import me.evtedex.jvisualizer.backend.vm.values.ReferenceValue;
import me.evtedex.jvisualizer.backend.vm.values.Value;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugBackend implements Backend {

  private static final Logger LOG = LoggerFactory.getLogger(DebugBackend.class);

  /**
   * Receives the DebugPausedEvent and DebugFinishedEvent dispatches for the listeners added
   * through addListener.
   */
  private final EventManager eventListeners = new EventManager();

  private final ProjectConfig config;

  /**
   * Null until start has launched the VM.
   */
  private VirtualMachine vm;

  /**
   * Null until main is first entered; after that each update merges into the previous snapshot
   * instead of replacing it.
   */
  private DebugState debugState;

  /**
   * The three step requests are created in start for the first thread, and step disables all of
   * them before enabling at most one.
   */
  private StepRequest stepOverRequest;

  private StepRequest stepIntoRequest;

  private StepRequest stepOutRequest;

  /**
   * Replaced on every snapshot by a request filtered to the declaring class of the current frame.
   */
  private MethodExitRequest methodExitRequest;

  public DebugBackend(final ProjectConfig config) {
    this.config = config;
  }

  /**
   * Uses the default launching connector; suspend=true keeps the new VM halted until debuggingLoop
   * resumes it, so the event requests created in start are in place first. Two classpath elements
   * a and b give the options -cp "a:b".
   */
  private static VirtualMachine launchVm(final ProjectConfig config)
          throws IOException, IllegalConnectorArgumentsException, VMStartException {
    LOG.debug("Trying to set up visualizee JVM and launch it");

    LaunchingConnector connector = Bootstrap.virtualMachineManager().defaultConnector();

    Map<String, Connector.Argument> arguments = connector.defaultArguments();
    arguments.get("main").setValue(config.getMainClass());
    arguments.get("options").setValue("-cp \"" + config.getClasspathString() + "\"");
    arguments.get("suspend").setValue("true");

    return connector.launch(arguments);
  }

  @Override
  public boolean addListener(DebugEventListener listener) {
    return eventListeners.addListener(listener);
  }

  @Override
  public boolean removeListener(DebugEventListener listener) {
    return eventListeners.removeListener(listener);
  }

  private void debuggingLoop() {
    // The VM was launched suspended, so this resume lets it run until the first method entry in
    // the main class.
    vm.resume();

    boolean stop = false;
    while (!stop) {
      LOG.trace("Requesting new events from JVM");

      try {
        // remove blocks until the VM delivers the next event set.
        EventSet events = vm.eventQueue().remove();
        events.forEach(this::processEvent);
      } catch (InterruptedException ex) {
        // After an interrupt the visualizee VM is forced to exit and listeners are told that
        // debugging has finished.
        vm.exit(999);
        stop = true;
        eventListeners.dispatch(new DebugFinishedEvent(this));

        LOG.error("Waiting for new events of visualizee JVM was interrupted", ex);
      } catch (VMDisconnectedException ex) {
        // A disconnect is how the loop sees that the visualizee program has ended.
        stop = true;
        eventListeners.dispatch(new DebugFinishedEvent(this));

        LOG.info("Visualizee JVM disconnected");
      }
    }
  }

  private void processEvent(Event event) {
    LOG.trace("Processing \"{}\"", event);

    // Only entry, step and exit events are handled; any other event is just logged.
    if (event instanceof MethodEntryEvent methodEntryEvent) {
      processMethodEntryEvent(methodEntryEvent);
    } else if (event instanceof StepEvent stepEvent) {
      processStepEvent(stepEvent);
    } else if (event instanceof MethodExitEvent methodExitEvent) {
      processMethodExitEvent(methodExitEvent);
    } else {
      LOG.debug("Event \"{}\" was fired without being consumed", event);
    }
  }

  private void processMethodEntryEvent(MethodEntryEvent event) {
    try {
      LOG.debug("Checking if method is main method");

      Method method = event.method();
      // The request is filtered to the main class, so this check picks out public static
      // main(String[]) among all its methods. Reading the argument types needs local variable
      // information, which is why AbsentInformationException can occur.
      if (method.isPublic() && method.isStatic() &&
              method.name().equals("main") &&
              method.arguments().size() == 1 &&
              method.arguments().get(0).typeName().equals(String[].class.getCanonicalName())
      ) {
        LOG.info("Main method \"{}\" entered", method);

        // Only the first entry into main pauses; the VM stays suspended here and the step-over
        // request is enabled, so the next resume advances one line.
        event.request().disable();

        updateDebugState(event);

        stepOverRequest.enable();

        eventListeners.dispatch(new DebugPausedEvent(this, debugState));
      } else {
        LOG.trace("Not main method, continuing");

        // Other methods of the main class are not shown and run on.
        vm.resume();
      }
    } catch (AbsentInformationException ex) {
      LOG.error("Arguments of \"{}\" unknown, the main class lacks local variable information",
              event.method(), ex);

      vm.resume();
    }
  }

  private void processStepEvent(StepEvent stepEvent) {
    try {
      // Pauses only when every frame of the thread has a source file under the project's source
      // root, so a line of project code running beneath a library frame is skipped.
      if (isWithinProject(stepEvent)) {
        updateDebugState(stepEvent);
        eventListeners.dispatch(new DebugPausedEvent(this, debugState));
      } else {
        LOG.trace(
                "Step event skipped. Location of class \"{}\" was outside the project's scope",
                stepEvent.location().method().declaringType().name());

        vm.resume();
      }
    } catch (AbsentInformationException | IncompatibleThreadStateException e) {
      LOG.warn("Location information missing or thread in wrong state. Skipping step event", e);

      vm.resume();
    }
  }

  private void processMethodExitEvent(MethodExitEvent methodExitEvent) {
    try {
      if (!config.isWithinProject(Path.of(methodExitEvent.location().sourcePath()))) {
        LOG.trace(
                "Method exit event skipped. Location of class \"{}\" was outside the project's scope",
                methodExitEvent.location().method().declaringType().name());

        vm.resume();

        return;
      }

      // The method shown last has as many frames as the stored stack. An exit seen with more
      // frames, e.g. 3 against a stored 2, belongs to a method deeper than the one shown, so it is
      // skipped.
      if (debugState.getStack().size() < methodExitEvent.thread().frameCount()) {
        LOG.trace(
                "Method exit event skipped. Method \"{}::{}\" is not the currently running method",
                methodExitEvent.location().method().declaringType().name(),
                methodExitEvent.location().method().name());

        vm.resume();

        return;
      }

      updateDebugState(methodExitEvent);
      eventListeners.dispatch(new DebugPausedEvent(this, debugState));
    } catch (AbsentInformationException | IncompatibleThreadStateException e) {
      LOG.warn("Location information missing or thread in invalid state. skipping method exit " +
              "event", e);
    }
  }

  private boolean isWithinProject(LocatableEvent event)
          throws AbsentInformationException, IncompatibleThreadStateException {
    for (StackFrame stackFrame : event.thread().frames()) {
      // The frame's sourcePath, such as a package directory plus file name, is resolved against
      // the source root by ProjectConfig.
      if (!config.isWithinProject(Path.of(stackFrame.location().sourcePath()))) {
        return false;
      }
    }

    return true;
  }

  private void updateDebugState(LocatableEvent event) {
    LOG.debug("Building debug state");

    try {
      // The cache is cleared before the new stack is built, and the previous return object is
      // added back, so the Heap below is made from what those steps put in the cache.
      ReferenceValue.clearCachedInstances();

      Stack stack = Stack.fromJdi(event.thread());

      Value returnValue = null;
      if (event instanceof MethodExitEvent methodExitEvent) {
        if (methodExitEvent.method().isConstructor()) {
          // A constructor returns no value, so the object it just built (this of the current
          // frame) is shown as its result.
          returnValue = stack.getCurrentFrame().getThisObject();
        } else {
          //noinspection ConstantValue - JetBrains is wrong, it can actually be null
          returnValue = Value.fromJdi(methodExitEvent.returnValue());
        }
      }

      if (debugState != null && debugState.getReturnValue() instanceof ObjectReferenceValue lastReturnObjectReferenceValue) {
        lastReturnObjectReferenceValue.cacheRecursively();
      }

      Heap heap = new Heap(ReferenceValue.getCachedInstances());

      // The first snapshot is built from scratch; every later one is merged with the previous one.
      debugState = debugState != null ? debugState.merge(
              stack, heap, getVmOutput(), returnValue
      ) : new DebugState(stack, heap, getVmOutput(), returnValue);

      // The old exit request is disabled before the new one is made, so only one exit request is
      // active, filtered to the class of the current method.
      methodExitRequest.disable();
      methodExitRequest = vm.eventRequestManager().createMethodExitRequest();
      methodExitRequest.addClassFilter(
              stack.getCurrentFrame().getLocation().getDeclaringType().getName()
      );
      methodExitRequest.enable();
    } catch (IncompatibleThreadStateException | AbsentInformationException ex) {
      LOG.error("Could not create stack", ex);

      // If the stack cannot be extracted, no simulation can be done, there is no other
      // solution than to throw an exception
      throw new RuntimeException("Could not create stack", ex);
    } catch (IOException ex) {
      LOG.error("Could not read output of target VM", ex);

      throw new RuntimeException("Could not read output of target VM", ex);
    }
  }

  private String getVmOutput() throws IOException {
    StringBuilder output = new StringBuilder();

    BufferedReader inputReader = vm.process().inputReader();
    // ready only reports characters that can be read without blocking, so this collects whatever
    // output has arrived since the last read, possibly nothing.
    while (inputReader.ready()) {
      output.appendCodePoint(inputReader.read());
    }

    LOG.trace("Visualizee output received: {}", output);

    return output.toString();
  }

  @Override
  public void step(DebugAction action) {
    // Clearing all three first keeps at most one step request active; CLOSE enables none and only
    // resumes.
    stepOverRequest.disable();
    stepIntoRequest.disable();
    stepOutRequest.disable();

    switch (action) {
      case STEP -> stepOverRequest.enable();
      case STEP_INTO -> stepIntoRequest.enable();
      case STEP_OUT -> stepOutRequest.enable();
    }

    // Ends the pause that began with the last DebugPausedEvent.
    vm.resume();
  }

  @Override
  public void start() {
    try {
      vm = launchVm(config);
      LOG.debug("Visualizee JVM launched successfully");

      // Method entries are reported only for methods of the main class.
      MethodEntryRequest methodEntryRequest = vm.eventRequestManager().createMethodEntryRequest();
      methodEntryRequest.addClassFilter(config.getMainClass());
      methodEntryRequest.enable();

      // All three step requests target the first thread of the VM and skip java.* classes; they
      // stay disabled until main is entered or step enables one.
      stepOverRequest = vm.eventRequestManager().createStepRequest(
              vm.allThreads().get(0),
              StepRequest.STEP_LINE,
              StepRequest.STEP_OVER
      );
      stepOverRequest.addClassExclusionFilter("java.*");

      stepIntoRequest = vm.eventRequestManager().createStepRequest(
              vm.allThreads().get(0),
              StepRequest.STEP_LINE,
              StepRequest.STEP_INTO
      );
      stepIntoRequest.addClassExclusionFilter("java.*");

      stepOutRequest = vm.eventRequestManager().createStepRequest(
              vm.allThreads().get(0),
              StepRequest.STEP_LINE,
              StepRequest.STEP_OUT
      );
      stepOutRequest.addClassExclusionFilter("java.*");

      // Starts out disabled and unfiltered, so updateDebugState has a request to disable on its
      // first run.
      methodExitRequest = vm.eventRequestManager().createMethodExitRequest();

      // Blocks until the visualizee VM disconnects or the wait for events is interrupted.
      debuggingLoop();
    } catch (IOException | IllegalConnectorArgumentsException | VMStartException ex) {
      LOG.error("Visualizee JVM could not be launched", ex);
    } catch (VMDisconnectedException ex) {
      LOG.info("JVM disconnected");
    }
  }

  @Override
  public DebugState getDebugState() {
    // Null until main has been entered.
    return debugState;
  }
}
