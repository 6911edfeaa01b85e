/*
 * Decides off the main thread whether to open the in-app feedback screen, then starts the matching
 * activity when done. doInBackground reads the feature_in_app_feedback resource and the
 * feedback_status preference. onPostExecute opens InAppFeedbackActivity with the feedback type, or
 * for type 0 goes straight to ClientExitActivity.
 */
package com.bridato.syncdrive.android.ui.feedback;

import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.activities.ClientExitActivity;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

public class InAppFeedbackAsyncTask extends AsyncTask {
    private static String TAG = "InAppFeedbackAsyncTask";
    private final Context context;
    private final PreferencesEndPoint preferences;
    private final boolean flag;
    public final int feedbackType;

    @Override
    protected Boolean doInBackground(Object[] params) {
        boolean showFeedbackPage = false;
        // resource flag that enables the feedback page
        boolean showFeedback = context.getResources().getBoolean(R.bool.feature_in_app_feedback);
        int status = preferences.getIntOrDefault("feedback_status", 0);
        Object[] logParams = new Object[1];
        logParams[0] = status;
        // Example: the feature on with status 0 gives true; status 1, or the feature off, gives
        // false.
        if (showFeedback) {
            if (status == 0) {
                showFeedbackPage = true;
            }
        }

        return showFeedbackPage;
    }

    @Override
    protected void onPostExecute(Object param) {
        Boolean showFeedbackPage = (Boolean) param;
        super.onPostExecute(showFeedbackPage);
        Object[] logParams;
        if (showFeedbackPage) {
            // A failure to start the feedback screen is caught, and no exit screen is started in
            // its place.
            try {
                Intent intent = new Intent(context, InAppFeedbackActivity.class);
                // Started with FLAG_ACTIVITY_NEW_TASK because the given context may not be an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("feedback_type", feedbackType);
                context.startActivity(intent);
            } catch (Exception e) {
                logParams = new Object[1];
                logParams[0] = e;
            }
        } else if (feedbackType == 0) {

            // Nonzero types with no feedback page start nothing.
            Intent intent = new Intent(context, ClientExitActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public InAppFeedbackAsyncTask(Log log,
            Context ctx, PreferencesEndPoint p,
            int feedType, boolean launchFlag) {
        super(log);
        context = ctx;
        preferences = p;
        // feedbackType is taken from the caller here.
        feedbackType = feedType;
        flag = launchFlag;
    }
}
