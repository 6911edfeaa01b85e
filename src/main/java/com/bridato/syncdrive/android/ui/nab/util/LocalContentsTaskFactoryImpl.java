/*
 * Holds the injected context, log and checker provider, and passes them with the caller's results
 * handler into a fresh task on each create call.
 */
package com.bridato.syncdrive.android.ui.nab.util;

import android.content.Context;

import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionChecker;
import com.bridato.syncdrive.android.model.nab.ILocalContentsTaskCompleted;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * A new task for each run: an AsyncTask can be executed once only.
 */
public class LocalContentsTaskFactoryImpl implements LocalContentsTaskFactory {
    private final Context context;
    private final Log log;
    /**
     * The provider itself is passed on rather than a checker, so no checker is obtained here.
     */
    private final Provider<LocalDescriptionChecker> localDescriptionCheckerProvider;

    @Inject
    public LocalContentsTaskFactoryImpl(Context context, Log log, Provider<LocalDescriptionChecker> localDescriptionCheckerProvider) {
        this.context = context;
        this.log = log;
        this.localDescriptionCheckerProvider = localDescriptionCheckerProvider;
    }

    @Override
    public LocalContentsTask create(ILocalContentsTaskCompleted resultsHandler) {
        return new LocalContentsTask(context, log, localDescriptionCheckerProvider, resultsHandler);
    }
}
