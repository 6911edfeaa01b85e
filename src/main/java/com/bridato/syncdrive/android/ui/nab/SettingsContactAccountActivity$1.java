package com.bridato.syncdrive.android.ui.nab;

import com.bridato.syncdrive.android.ui.R;
import android.view.View;


/**
 * Footer click: shows the container and puts the import fragment on the back stack. setClickable
 * stops taps from reaching the list below.
 */
class SettingsContactAccountActivity$1 implements View.OnClickListener {
    final SettingsContactAccountActivity activity;

    SettingsContactAccountActivity$1(SettingsContactAccountActivity settingscontactaccountactivity) {
        activity = settingscontactaccountactivity;
    }

    @Override
    public void onClick(View v) {
        activity.container.setVisibility(0);
        activity.container.setClickable(true);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.dh, new SettingsContactAccountActivity$ImportSimFragment(), SettingsContactAccountActivity$ImportSimFragment.class.getName()).addToBackStack(null).commit();
    }
}
