package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;

import java.lang.ref.WeakReference;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * What the app's screens are doing right now, as they report it from onResume/onPause: which
 * activity is in front, whether it allows connectivity alerts, and whether it is a content
 * transfer screen (a "dialog" activity during which other jobs must not start).
 */
@Singleton
public class ActivityRuntimeState {

    private WeakReference<Activity> visibleActivity = new WeakReference<Activity>(null);
    private WeakReference<Activity> alertActivity = new WeakReference<Activity>(null);
    private WeakReference<Activity> dialogActivity = new WeakReference<Activity>(null);

    @Inject
    public ActivityRuntimeState() {
    }

    public synchronized void setActivityVisible(Activity activity, boolean visible) {
        visibleActivity = update(visibleActivity, activity, visible);
    }

    public synchronized void setAlertActive(Activity activity, boolean active) {
        alertActivity = update(alertActivity, activity, active);
    }

    public synchronized void setDialogActive(Activity activity, boolean active) {
        // Reported on each resume, so the activity now in front decides.
        dialogActivity = new WeakReference<Activity>(active ? activity : null);
    }

    /** Setting replaces the held activity; clearing only clears it when it holds that activity. */
    private static WeakReference<Activity> update(WeakReference<Activity> current, Activity activity, boolean set) {
        if (set) {
            return new WeakReference<Activity>(activity);
        }
        return current.get() == activity ? new WeakReference<Activity>(null) : current;
    }

    /** True while one of the app's activities is resumed. */
    public synchronized boolean isActivityVisible() {
        Activity activity = visibleActivity.get();
        return activity != null && !activity.isFinishing();
    }

    public boolean isActive() {
        return isActivityVisible();
    }

    public boolean isInForeground() {
        return isActivityVisible();
    }

    public boolean isAppVisible() {
        return isActivityVisible();
    }

    /** True while the activity in front allows connectivity warnings. */
    public synchronized boolean isAlertActive() {
        return alertActivity.get() != null;
    }

    /** True while a content transfer screen is in front. */
    public synchronized boolean isDialogActive() {
        return dialogActivity.get() != null;
    }

    /** The app is busy while a content transfer screen is running. */
    public boolean isBusy() {
        return isDialogActive();
    }

    /** Starting another job now needs a warning to the user, because the app is busy. */
    public boolean isWarningRequired() {
        return isBusy();
    }
}
