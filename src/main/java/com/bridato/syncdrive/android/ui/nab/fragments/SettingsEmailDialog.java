/*
 * Shows an e-mail field filled from the stored setting, with OK and Cancel buttons. OK hands the
 * trimmed text to SettingsFragment.onEmailAdressUpdated and closes only when that returns true.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torsavio.android.sync.provider.Settings;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;

/**
 * Edits the e-mail address of the account ("email.address"). SettingsFragment checks and stores
 * it; the editor closes only when the address was accepted.
 */
public class SettingsEmailDialog extends AbsSettingsDialogFragment<NabSettingsActivity> {

    private EditText mEmail;

    public SettingsEmailDialog() {
    }

    public SettingsEmailDialog(String aTag) {
        super(aTag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity was set in onAttach, which runs before this view is created.
        mEmail = new EditText(mActivity);
        mEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEmail.setText(Settings.SettingsTable.getStringSetting(mActivity.getContentResolver(), "email.address"));
        return withButtons(mEmail);
    }

    @Override
    public void onOk() {
        // With no settings fragment, or with a rejected address, the editor stays open and nothing
        // is stored here.
        if (mActivity.getSettingsFragment() != null
                && mActivity.getSettingsFragment().onEmailAdressUpdated(mEmail.getText().toString().trim())) {
            closeAfterSave();
        }
    }
}
