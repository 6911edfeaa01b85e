package com.bridato.syncdrive.android.ui.nab;

import com.bridato.syncdrive.android.model.nab.NabResultHandlerEx;
import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.util.NabActions;

import java.util.Map;

/**
 * Import callbacks. Progress leaves indeterminate mode and narrows both counts to int. Updates
 * stop once the dialog field is null.
 */
class SettingsContactAccountActivity$5 implements NabResultHandlerEx {

    final SettingsContactAccountActivity activity;

    SettingsContactAccountActivity$5(SettingsContactAccountActivity settingscontactaccountactivity) {
        activity = settingscontactaccountactivity;
    }

    @Override
    public void onNabCallProgress(long total, long current, String title) {
        if (activity.mProgressDialog != null) {
            activity.mProgressDialog.setMessage(title);
            activity.mProgressDialog.setIndeterminate(false);
            activity.mProgressDialog.setProgress((int) current);
            activity.mProgressDialog.setMax((int) total);
        }
    }

    @Override
    public void onNabCallSuccess(NabActions actions, Map<String, Object> result) {
        activity.dismissProgressDialog();
        // A null result takes the failure path, so the user still gets a message.
        if (result == null) {
            onNabCallFail(null);
        } else {
            activity.onImportSimSuccess(actions, result);
        }
    }

    @Override
    public void onNabCallFail(NabException error) {
        activity.dismissProgressDialog();
        activity.runOnUiThread(new SettingsContactAccountActivity$5$1(this));

    }
}
