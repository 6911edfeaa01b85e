/*
 * Keeps a list of listeners of type Z that subclasses notify, and defers changes made while a
 * subclass has set dispatching. While dispatching is true, add and remove calls are only queued.
 * flushPending later clears the flag and replays the queued adds, then the queued removes, against
 * the live list.
 */
package com.minonia.cloudsdk.impl.api;

import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractObserverList<Z> {

  protected boolean dispatching = false;
  protected boolean flushing = false;
  protected final List<Z> listeners = new ArrayList<Z>();
  private final List<Z> pendingAdds = new ArrayList<Z>();
  private final List<Z> pendingRemoves = new ArrayList<Z>();

  protected final Log mLog;

  public AbstractObserverList(Log log) {
    mLog = log;
  }

  /**
   * A listener already in the list, compared with equals, is never inserted again, and that
   * includes adds replayed from the queue.
   */
  public final void addListener(Z listener) {
    if (dispatching) {
      pendingAdds.add(listener);
    } else if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public final void removeListener(Z listener) {
    if (dispatching) {
      pendingRemoves.add(listener);
    } else {
      if (listeners.contains(listener)) {
        StringBuilder sb = new StringBuilder();
        sb.append("remove - remove listener '").append(listener.getClass().getName()).append("'");
        listeners.remove(listener);
      } else {
        StringBuilder sb = new StringBuilder();
        sb.append("remove - can not remove listener '").append(listener.getClass().getName())
                .append("' because it is not registered.");
      }
    }
  }

  /**
   * Clearing dispatching first makes the replayed calls change the list instead of queueing again.
   * Returns true when at least one add was queued, even if that listener was already registered.
   * Adds run before removes, so a listener queued for both ends up removed. Exceptions from single
   * replays are swallowed and both queues are emptied.
   */
  public final boolean flushPending() {
    boolean flushClientSetRequired = false;
    dispatching = false;
    flushing = true;
    for (Z listener : pendingAdds) {
      try {
        addListener(listener);
        flushClientSetRequired = true;

      } catch (Exception x) {
      }
    }
    pendingAdds.clear();
    for (Z listener : pendingRemoves) {
      try {
        removeListener(listener);
      } catch (Exception x) {
      }
    }
    pendingRemoves.clear();
    flushing = false;
    return flushClientSetRequired;
  }
}
