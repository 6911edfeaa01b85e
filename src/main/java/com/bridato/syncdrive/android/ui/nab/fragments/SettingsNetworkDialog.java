/*
 * Reads the Wi-Fi-only setting from the settings provider to preselect one of two choices. On OK
 * it writes the chosen value back, tells the activity's settings fragment so it can react, and
 * closes. onCreateView must run before onOk, because onOk reads the radio group that onCreateView
 * builds.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.torsavio.android.sync.provider.Settings;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;

/**
 * Chooses the network the backup may use: Wi-Fi only ("is.wifi.on" = 1) or any network (0).
 */
public class SettingsNetworkDialog extends AbsSettingsDialogFragment<NabSettingsActivity> {

    static final String SETTING = "is.wifi.on";
    private RadioGroup mChoices;

    public SettingsNetworkDialog() {
    }

    public SettingsNetworkDialog(String aTag) {
        super(aTag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing setting (null) or any value other than 1 preselects the second choice, any
        // network; only 1 preselects Wi-Fi only.
        Integer wifiOn = Settings.SettingsTable.getIntSetting(mActivity.getContentResolver(), SETTING);
        mChoices = newChoices(new String[] {getString(R.string.rO), getString(R.string.rM)},
                wifiOn != null && wifiOn == 1 ? 0 : 1);
        return withButtons(mChoices);
    }

    @Override
    public void onOk() {
        // Checked id 0 (the first choice) stores 1 and any other id stores 0, which is the reverse
        // of the preselection mapping above.
        Settings.createOrUpdateSetting(mActivity.getContentResolver(), SETTING,
                mChoices.getCheckedRadioButtonId() == 0 ? 1 : 0);
        if (mActivity.getSettingsFragment() != null) {
            mActivity.getSettingsFragment().onNetworkSettingUpdated();
        }
        closeAfterSave();
    }
}
