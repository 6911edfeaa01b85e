package com.bridato.syncdrive.android.ui.util;

import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.util.Log;

/**
 * Background task that writes one state through writeState.
 */
class ActivityStateHandler$1 extends AsyncTask<ActivityState, Void, Void> {
    final ActivityStateHandler handler;

    ActivityStateHandler$1(ActivityStateHandler activityStateHandler, Log log) {
        super(log);
        this.handler = activityStateHandler;
    }

    @Override
    protected Void doInBackground(ActivityState... states) {
        // Only the first argument is written; saveState always passes exactly one.
        ActivityStateHandler.writeState(this.handler, states[0]);
        return null;
    }
}
