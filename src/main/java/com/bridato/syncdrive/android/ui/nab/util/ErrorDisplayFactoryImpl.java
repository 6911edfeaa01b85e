/*
 * Builds a new error displayer on each call, for an activity or a plain context; all of them share
 * the one injected log and dialog factory. create also attaches the error to show. It returns null
 * instead when the activity or the exception is missing, so callers must check the result before
 * rendering.
 */
package com.bridato.syncdrive.android.ui.nab.util;

import android.app.Activity;
import android.content.Context;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ErrorDisplayFactoryImpl implements ErrorDisplayFactory {
    private final Log log;
    private final DialogFactory dialogFactory;

    @Inject
    public ErrorDisplayFactoryImpl(Log log, DialogFactory dialogFactory) {
        this.log = log;
        this.dialogFactory = dialogFactory;
    }

    @Override
    public ErrorDisplayer newErrorDisplayer(Activity activity) {
        return new ErrorDisplayer(log, dialogFactory, activity);
    }

    @Override
    public ErrorDisplayer newErrorDisplayer(Context context) {
        return new ErrorDisplayer(log, dialogFactory, context);
    }

    @Override
    public ErrorDisplayer create(NabException exception, Activity activity) {
        if (activity == null || exception == null) {
            return null;
        }
        ErrorDisplayer displayer = new ErrorDisplayer(log, dialogFactory, activity);
        // Stored on the displayer so the error can be shown later without passing the exception
        // again.
        displayer.pendingException = exception;
        return displayer;
    }
}
