/*
 * Runs document scans one at a time and exposes their outcome. scan holds the object lock while
 * calling the browser with the time of the previous successful scan and the HashtableWrapper
 * provider. That time is -1 before the first scan, which makes the browser build its extension
 * map. running, lastResult and changed are volatile so other threads can poll them without the
 * lock; changed is set only through markChanged.
 */
package com.bridato.syncdrive.android.model.gui.description.local;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.util.HashtableWrapper;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class LocalDocumentsHandler {

    private final LocalDocumentsBrowser browser;

    private final Provider<HashtableWrapper> browserProvider;

    private final Log log;

    private long lastRunTime = -1;

    private volatile boolean running = false;

    private volatile boolean lastResult = false;

    private volatile boolean changed = false;

    @Inject
    public LocalDocumentsHandler(Log log, LocalDocumentsBrowser docbrowser,
                                 Provider<HashtableWrapper> browser) {
        this.log = log;
        this.browser = docbrowser;
        this.browserProvider = browser;
    }

    public final boolean isRunning() {
        return this.running;
    }

    public final synchronized boolean scan() {
        boolean result = false;
        this.running = true;
        try {
            result = this.browser.scanStorage(this.lastRunTime, this.browserProvider);
            lastResult = result;
            this.lastRunTime = System.currentTimeMillis();
        } catch (ModelException e) {
            Object[] args = new Object[]{e};
        }
        this.running = false;
        return result;
    }

    public final boolean getLastResult() {
        return lastResult;
    }

    final void markChanged(boolean changed) {
        this.changed = changed;
    }

    public final boolean isChanged() {
        return this.changed;
    }
}
