/*
 * Runs a looper thread that hosts a message handler and keeps listeners through weak references,
 * so registering does not keep a listener alive. notifyListeners passes numbered events to
 * listeners of the matching type while holding the list lock and skips cleared references. The
 * handler exists only after run() has prepared the looper, so getHandler returns null and
 * stopLooper sends nothing before that.
 */
package com.bridato.syncdrive.android.model.util;

import android.os.Looper;

import com.minonia.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

@Singleton
public class MessageLooperThread extends Thread {
    private MessageLooperThread$MessageLooperHandler handler;
    private final Log log;
    /**
     * Every method here locks on this list; notifyListeners skips cleared references but does not
     * remove them.
     */
    final List<WeakReference<MessageLooperThread$MessageLooperListener>> listeners = new ArrayList<>();

    // Passes the event to every listener that handles it: 1 and 2 go to sync checking listeners, 3 and 4 to restore action listeners.
    static void notifyListeners(MessageLooperThread thread, int event) {
        // Listener callbacks run while this lock is held.
        synchronized (thread.listeners) {
            for (WeakReference<MessageLooperThread$MessageLooperListener> reference : thread.listeners) {
                MessageLooperThread$MessageLooperListener listener = reference.get();
                if (listener == null) {
                    continue;
                }
                // Event numbers other than 1 to 4 are ignored.
                if (event == 1) {
                    if (listener instanceof MessageLooperThread$SyncCheckingListener) {
                        ((MessageLooperThread$SyncCheckingListener) listener).onSyncCheckBegin();
                    }
                } else if (event == 2) {
                    if (listener instanceof MessageLooperThread$SyncCheckingListener) {
                        ((MessageLooperThread$SyncCheckingListener) listener).onSyncCheckEnd();
                    }
                } else if (event == 3) {
                    if (listener instanceof MessageLooperThread$RestoreActionListener) {
                        ((MessageLooperThread$RestoreActionListener) listener).onRestoreActionBegin();
                    }
                } else if (event == 4) {
                    if (listener instanceof MessageLooperThread$RestoreActionListener) {
                        ((MessageLooperThread$RestoreActionListener) listener).onRestoreActionEnd();
                    }
                }
            }
        }
    }

    public MessageLooperThread(Log log) {
        this.log = log;
    }

    /**
     * Listeners are compared by identity, so the same object is stored only once.
     */
    public final void addListener(MessageLooperThread$MessageLooperListener listener) {
        synchronized (this.listeners) {
            for (WeakReference<MessageLooperThread$MessageLooperListener> reference : this.listeners) {
                if (listener == reference.get()) {
                    return;
                }
            }
            this.listeners.add(new WeakReference<>(listener));
        }
    }

    public final void removeListener(MessageLooperThread$MessageLooperListener listener) {
        synchronized (this.listeners) {
            for (int i = 0; i < this.listeners.size(); i++) {
                // Compares by identity against the object each reference still holds.
                if (listener == this.listeners.get(i).get()) {
                    this.listeners.remove(i);
                }
            }
        }
    }

    /**
     * Sends message 65535 to the handler if the looper has started, then drops all listeners in
     * either case.
     */
    public final void stopLooper() {
        if (this.handler != null) {
            this.handler.sendEmptyMessage(65535);
        }
        synchronized (this.listeners) {
            this.listeners.clear();
        }
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        try {
            Looper.prepare();
            // Created on this thread after prepare, so the handler is bound to this thread's
            // looper.
            this.handler = new MessageLooperThread$MessageLooperHandler(this);
            Looper.loop();
        } catch (Exception e) {
            (new Object[1])[0] = e;
        }
    }

    public final MessageLooperThread$MessageLooperHandler getHandler() {
        return this.handler;
    }
}
