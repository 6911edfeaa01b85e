package com.bridato.syncdrive.android.model.nab.util;

import android.os.AsyncTask;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Starts AsyncTasks on the shared pool, so that they run side by side rather than one after another.
 */
@Singleton
public class AsyncTaskHandler {

    @Inject
    public AsyncTaskHandler() {
    }

    @SafeVarargs
    public final <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
