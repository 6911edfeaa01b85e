package com.bridato.syncdrive.android.model.application;

import android.text.TextUtils;

/** Handles uncaught exception, delegate of the actual default handler. */
class UncaughtExceptionHelper$ExceptionHandler implements Thread.UncaughtExceptionHandler {

    /** Original, default handler intercepted. */
    private final Thread.UncaughtExceptionHandler defaultHandler;
    final UncaughtExceptionHelper helper;

    public UncaughtExceptionHelper$ExceptionHandler(UncaughtExceptionHelper helper) {
        this.helper = helper;
        // Holds whatever default was installed before install() ran, because it is read here at
        // construction.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /** {@inheritDoc} */
    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {

        /* we no longer need to intercept exceptions */
        thread.setUncaughtExceptionHandler(null);
        // The default is cleared while the exception is recorded and reinstalled below before
        // delegating.
        Thread.setDefaultUncaughtExceptionHandler(null);

        /* capture the exception, only the most recent exception is kept */
        final String excptnClass = throwable == null ? "null" : throwable.toString();
        // Stores throwable.toString(); a null throwable is stored as "null", and an empty string
        // removes any earlier entry.
        if (TextUtils.isEmpty(excptnClass)) {
            helper.preferences.remove("uncaught_exception");
        } else {
            helper.preferences.putString("uncaught_exception", excptnClass);
        }

        /* the exception capturing is done, we reinstall this handler as the default handler of unhandled exceptions. */
        Thread.setDefaultUncaughtExceptionHandler(this);

        /* delegates handling to the original, default handler. */
        defaultHandler.uncaughtException(thread, throwable);
    }
}
