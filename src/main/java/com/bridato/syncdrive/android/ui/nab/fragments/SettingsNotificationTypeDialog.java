/*
 * Lets the user pick normal or grouped share notifications and saves the choice as a per-user
 * boolean in private shared preferences. The key is the fixed prefix with the signed-in user's id
 * appended, so each account keeps its own choice. onCreateView reads that key to preselect a radio
 * button, and onOk writes it back before closing.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.minonia.auth.AuthenticationStorage;

import javax.inject.Inject;

/**
 * Chooses how share notifications look for the signed-in user: normal (one per share) or grouped
 * in one summary. Stored in "NotificationTypePrefs" under "notification_type_normal" + user id,
 * which GcmNotificationCreator reads (default normal).
 */
public class SettingsNotificationTypeDialog extends AbsSettingsDialogFragment<NabSettingsActivity> {

    static final String PREFS = "NotificationTypePrefs";
    static final String KEY = "notification_type_normal";

    @Inject
    AuthenticationStorage mAuthenticationStorage;
    private RadioGroup mChoices;

    public SettingsNotificationTypeDialog() {
    }

    public SettingsNotificationTypeDialog(String aTag) {
        super(aTag);
    }

    private SharedPreferences getPreferences() {
        return mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An absent key reads as true, so a user who never chose sees normal (index 0)
        // preselected.
        boolean normal = getPreferences().getBoolean(KEY + mAuthenticationStorage.loadUserId(), true);
        mChoices = newChoices(new String[] {getString(R.string.notification_type_normal),
                getString(R.string.notification_type_grouped)}, normal ? 0 : 1);
        return withButtons(mChoices);
    }

    @Override
    public void onOk() {
        // Any checked id other than 1 saves true (normal). apply() writes in the background, so
        // the dialog closes without waiting for the disk.
        getPreferences().edit().putBoolean(KEY + mAuthenticationStorage.loadUserId(),
                mChoices.getCheckedRadioButtonId() != 1).apply();
        closeAfterSave();
    }
}
