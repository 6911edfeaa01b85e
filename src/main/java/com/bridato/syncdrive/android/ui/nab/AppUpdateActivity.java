package com.bridato.syncdrive.android.ui.nab;

import android.os.Bundle;

import com.bridato.syncdrive.android.ui.gui.activities.ApplicationUpgradeActivity;

/**
 * The update screen opened when an upload finds that the app must be updated first. Without an
 * update URL in the intent the button opens this app's store page.
 */
public class AppUpdateActivity extends ApplicationUpgradeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("failure.updUrl")) {
            getIntent().putExtra("failure.updUrl", "market://details?id=" + getPackageName());
        }
        super.onCreate(savedInstanceState);
    }
}
