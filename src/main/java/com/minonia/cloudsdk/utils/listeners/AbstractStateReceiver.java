/*
 * Base broadcast receiver that turns system broadcasts into state notifications for registered
 * listeners. Subclasses decode each broadcast and call notifyStateChanged with a command and an
 * argument. That call posts a task to the main looper, and the task calls handleState once for
 * each active listener that reports itself enabled.
 */
package com.minonia.cloudsdk.utils.listeners;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Looper;

import com.minonia.cloudsdk.utils.ExclusiveList;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

public abstract class AbstractStateReceiver extends BroadcastReceiver {

    public interface StateListener {
        boolean isEnabled();
    }

    protected final Log logger;

    /**
     * Package-private so that the add and remove listener tasks in this package can change it.
     */
    final ExclusiveList<StateListener> listeners = new ExclusiveList<>();
    private final Handler handler;

    private AbstractStateReceiver(Log logger) {
        this.logger = logger;
        // Bound to the main looper, so every handleState call runs on the main thread whatever
        // thread posted it.
        handler = new Handler(Looper.getMainLooper());
    }

    public AbstractStateReceiver() {
        this(new LogImpl());
    }

    protected final void notifyStateChanged(final Object what, final Object arg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // only enabled listeners are notified
                for (ExclusiveList<StateListener>.Item item = listeners.getFirstActive(); item != null; item = item.getNextActive()) {
                    if (item.getValue().isEnabled()) {
                        handleState(item.getValue(), what, arg);
                    }
                }
            }
        });
    }

    /**
     * Called on the main thread once for each enabled listener, with the command and argument
     * passed to notifyStateChanged.
     */
    protected abstract void handleState(StateListener listener, Object what, Object arg);
}
