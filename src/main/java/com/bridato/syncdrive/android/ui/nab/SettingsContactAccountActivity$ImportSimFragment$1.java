package com.bridato.syncdrive.android.ui.nab;

import android.view.View;

/**
 * Leaves the fragment through the activity's back handling first, then starts the import, so the
 * progress dialog appears over the account list.
 */
class SettingsContactAccountActivity$ImportSimFragment$1 implements android.view.View.OnClickListener {
    final SettingsContactAccountActivity$ImportSimFragment fragment;
    SettingsContactAccountActivity$ImportSimFragment$1(SettingsContactAccountActivity$ImportSimFragment importsimfragment) {
        fragment = importsimfragment;
    }

    @Override
    public void onClick(View view) {
        fragment.mActivity.onBackPressed();
        fragment.mActivity.triggerImportSim();
    }
}
