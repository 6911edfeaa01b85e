package com.bridato.syncdrive.android.model.application;

import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Installs a default handler of uncaught exceptions which records the most recent exception in the preferences.
 */

@Singleton
public class UncaughtExceptionHelper {

    private final Log log;
    /**
     * Package-visible so the exception handler can write the last exception through it.
     */
    final PreferencesEndPoint preferences;

    @Inject
    public UncaughtExceptionHelper(Log log, PreferencesEndPoint endPoint) {
        this.log = log;
        this.preferences = endPoint;
    }

    /** Installs this exception handler. */
    public final void install() {

        /* builds the intercept exception handle delegating to the original default exception handler */
        final UncaughtExceptionHelper$ExceptionHandler interceptExceptionHandler = new UncaughtExceptionHelper$ExceptionHandler(this);
        // The handler reads the previous default when it is constructed, so it must be built
        // before this call replaces it.
        Thread.setDefaultUncaughtExceptionHandler(interceptExceptionHandler);
    }
}
