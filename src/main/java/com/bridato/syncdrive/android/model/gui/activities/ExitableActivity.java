package com.bridato.syncdrive.android.model.gui.activities;

import android.app.Activity;

/**
 * A screen that can close the whole app.
 */
public interface ExitableActivity {

    void finishAllActivities();

    Activity getActivity();
}
