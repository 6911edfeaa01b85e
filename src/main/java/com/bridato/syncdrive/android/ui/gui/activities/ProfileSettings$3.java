package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.view.View;

/**
 * The validation row asks for the phone number to validate.
 */
class ProfileSettings$3 implements View.OnClickListener {

    final ProfileSettings settings;

    ProfileSettings$3(final ProfileSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(settings, EnterTelephoneNumber.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        settings.startActivity(intent);
    }
}
