/*
 * Runs one local lookup in the background and hands the outcome to a list callback.
 * LOAD_LOCAL_CONTENT_INFO returns contents info for the key, and ONLY_CONTAINS returns the
 * checker's contains result for the key. ALL_MEDIA returns one contents-info entry per path. A
 * null outcome, from an exception or from missing input, is reported as an error with
 * lastException, which may itself be null.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionChecker;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionChecker.LocalContentsInfo;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.util.Log;
import com.minonia.util.ObjectArray;

public class LocalDescriptionTask extends AsyncTask<Void, Void, Object> {
    private final ListGuiCallback<Object> callback;
    private LocalCheckingType checkingType;
    LocalDescriptionChecker checker;
    private String key;
    private Exception lastException;
    private String[] paths;
    /**
     * Set true in onPreExecute and false after the callback has been notified.
     */
    private boolean running;

    @Override
    protected Object doInBackground(Void... mode) {
        return runCheck();
    }

    public LocalDescriptionTask(Log log, LocalDescriptionChecker localChecker, String key,
                                LocalCheckingType checkingType, ListGuiCallback<Object> callback) {
        super(log);
        this.checkingType = checkingType;
        this.key = key;
        this.callback = callback;
        this.checker = localChecker;
    }

    @Override
    protected void onPreExecute() {
        this.running = true;
    }

    private Object runCheck() {
        try {
            if (this.checkingType == LocalCheckingType.LOAD_LOCAL_CONTENT_INFO) {
                return this.checker.getContentsInfo(this.key);
            }
            if (this.checkingType == LocalCheckingType.ONLY_CONTAINS) {
                return this.checker.contains(this.key);
            }
            if (this.checkingType == LocalCheckingType.ALL_MEDIA) {
                // With no paths, this returns null without setting lastException, so onError
                // receives null.
                if (this.paths == null || this.paths.length == 0) {
                    return null;
                }
                long t1 = System.currentTimeMillis();
                // Results keep the order of paths: entry i belongs to paths[i].
                LocalDescriptionChecker.LocalContentsInfo[] results = new LocalDescriptionChecker.LocalContentsInfo[this.paths.length];
                Object result = results;
                int i = 0;
                for (String path : this.paths) {
                    results[i] = this.checker.getContentsInfo(path);
                    i++;
                }
                Object[] logParams = {Long.valueOf(System.currentTimeMillis() - t1)};
                return result;
            }
            Object[] logParams2 = {this.checkingType};
            // A checking type with no branch also returns null and ends as an error.
            return null;
        } catch (Exception e) {
            this.lastException = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (this.key != null) {
            Object[] logParams = {result, this.key};
        } else if (this.paths != null) {
            Object[] logParams2 = {new ObjectArray<>((byte) 0), new ObjectArray<>((byte) 0)};
        }
        if (this.callback != null) {
            // Any null result is treated as failure, even though some checker calls could in
            // principle return null.
            if (result != null) {
                this.callback.onSuccess(result);
            } else {
                this.callback.onError(this.lastException);
            }
        }
        this.running = false;
    }

    /** What the task asks of the local checker. */
    public enum LocalCheckingType {
        LOAD_LOCAL_CONTENT_INFO, ONLY_CONTAINS, ALL_MEDIA
    }
}
