/*
 * Offers three radio choices whose button ids are indexes into INTERVALS and preselects the stored
 * interval. OK writes the chosen seconds value, tells the settings fragment and closes.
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
 * Chooses how often the backup runs ("sync.interval.seconds"): hourly, daily, or the third
 * choice stored as -86400. A missing value shows as hourly, as the settings list does.
 */
public class SettingsIntervalDialog extends AbsSettingsDialogFragment<NabSettingsActivity> {

    static final String SETTING = "sync.interval.seconds";
    /**
     * Order must match the three labels in onCreateView, since a choice's id is its index here.
     */
    static final int[] INTERVALS = {3600, 86400, -86400};
    private RadioGroup mChoices;

    public SettingsIntervalDialog() {
    }

    public SettingsIntervalDialog(String aTag) {
        super(aTag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Integer current = Settings.SettingsTable.getIntSetting(mActivity.getContentResolver(), SETTING);
        int checked = 0;
        for (int i = 0; i < INTERVALS.length; i++) {
            // For example, a stored 86400 checks index 1, while a null or unlisted value such as
            // 7200 leaves index 0, hourly.
            if (current != null && current == INTERVALS[i]) {
                checked = i;
            }
        }
        mChoices = newChoices(new String[] {getString(R.string.rI), getString(R.string.rJ), getString(R.string.rK)}, checked);
        return withButtons(mChoices);
    }

    @Override
    public void onOk() {
        int checked = mChoices.getCheckedRadioButtonId();
        // With no button checked the id is -1, which stores INTERVALS[0], 3600.
        Settings.createOrUpdateSetting(mActivity.getContentResolver(), SETTING, INTERVALS[checked < 0 ? 0 : checked]);
        if (mActivity.getSettingsFragment() != null) {
            mActivity.getSettingsFragment().onIntervalSettingUpdated();
        }
        closeAfterSave();
    }
}
