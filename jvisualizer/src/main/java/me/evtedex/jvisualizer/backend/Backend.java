package me.evtedex.jvisualizer.backend;

import me.evtedex.jvisualizer.backend.events.DebugEventListener;
import me.evtedex.jvisualizer.backend.vm.structure.DebugState;

/**
 * A Backend instance hides every communication between the backend- and the frontend part with a
 * narrow interface.
 */
public interface Backend {

  public static enum DebugAction {
    STEP, STEP_INTO, STEP_OUT, CLOSE
  }

  public void start();

  public boolean addListener(DebugEventListener listener);

  public boolean removeListener(DebugEventListener listener);

  /**
   * Each call resumes the visualizee until the next pause or finish event reaches the listeners.
   */
  public void step(DebugAction action);

  public DebugState getDebugState();
}
