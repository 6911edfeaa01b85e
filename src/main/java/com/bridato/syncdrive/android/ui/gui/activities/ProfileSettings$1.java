package com.bridato.syncdrive.android.ui.gui.activities;

import android.view.View;

/**
 * The profile row opens the profile details.
 */
class ProfileSettings$1 implements View.OnClickListener {

    final ProfileSettings settings;

    ProfileSettings$1(final ProfileSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.mActivityLauncher.launchProfileDetailInformation(settings);
    }
}
