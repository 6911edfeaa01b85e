package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;

/**
 * Cancel button: hides the keyboard and closes the dialog without creating anything.
 */
class NewAlbumActivity$2 implements View.OnClickListener {
    final NewAlbumActivity activity;

    NewAlbumActivity$2(NewAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.getCurrentFocus() != null) {
            android.view.inputmethod.InputMethodManager mgr = (android.view.inputmethod.InputMethodManager) activity
                    .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
        activity.setResult(android.app.Activity.RESULT_CANCELED);
        activity.finish();
    }
}
