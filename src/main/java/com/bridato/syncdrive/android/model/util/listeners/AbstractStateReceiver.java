/*
 * Base broadcast receiver that keeps a list of state listeners and fans state changes out to them.
 * Registration, removal and the default event delivery are all posted to a main-looper Handler, so
 * the list is touched on the main thread in posting order. Subclasses supply two hooks:
 * notifyListener replays the current state to one new listener, and dispatchEvent turns a command
 * and value into a callback.
 */
package com.bridato.syncdrive.android.model.util.listeners;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Looper;

import com.bridato.syncdrive.android.model.util.ExclusiveList;
import com.bridato.syncdrive.android.model.util.ExclusiveList$Item;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

public abstract class AbstractStateReceiver extends BroadcastReceiver {
    /*package*/ final ExclusiveList<AbstractStateReceiver$StateListener> listeners = new ExclusiveList<AbstractStateReceiver$StateListener>();
    // Listener bookkeeping and notifications are posted to the main looper.
    private final Handler handler;
    protected final Log log;

    public AbstractStateReceiver() {
        this(new LogImpl());
    }

    public AbstractStateReceiver(Log log) {
        this.log = log;
        handler = new Handler(Looper.getMainLooper());
    }

    public final void unregisterListener(final AbstractStateReceiver$StateListener listener) {
        // Null listeners are ignored rather than posted.
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listeners.remove(listener);
            }
        });
    }

    public final void registerListener(final AbstractStateReceiver$StateListener listener) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The current state is replayed only when add returns non-null and the listener is
                // already listening.
                Object prevObject = listeners.add(listener);
                if (prevObject != null) {
                    if (listener.isListening()) {
                        notifyListener(listener);
                    }
                }
            }
        });
    }

    protected void notifyListeners(Object command, Object value) {
        handler.post(createNotifyRunnable(command, value));
    }

    protected final Runnable createNotifyRunnable(final Object command, final Object value) {
        return new Runnable() {
            @Override
            public void run() {
                // Walks only active items and skips listeners whose isListening is false at
                // delivery time, so a listener can pause without unregistering.
                ExclusiveList$Item listenerItem = listeners.getFirstActive();
                while (listenerItem != null) {
                    AbstractStateReceiver$StateListener listener = (AbstractStateReceiver$StateListener) listenerItem.getValue();
                    if (listener.isListening()) {
                        dispatchEvent(listener, command, value);
                    }
                    listenerItem = listenerItem.getNextActive();
                }
            }
        };
    }

    protected abstract void notifyListener(AbstractStateReceiver$StateListener listener);
    protected abstract void dispatchEvent(AbstractStateReceiver$StateListener listener, Object command, Object value);
}
