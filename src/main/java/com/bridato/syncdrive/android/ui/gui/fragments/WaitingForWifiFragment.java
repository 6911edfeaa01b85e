/*
 * Shows or hides its whole view according to the waiting_for_wifi preference, follows later
 * changes to that preference while the fragment lives, and shows a mobile-backup warning when the
 * view is tapped. The initial state is read in onActivityCreated, where the fragment also
 * registers itself as a preference listener, and onDestroy removes that registration.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;

public class WaitingForWifiFragment extends AbstractBaseFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

    @Inject
    PreferencesEndPoint mPep;
    @Inject
    WarningFactory mWarningFactory;

    private final String tag = "WaitingForWifiFragment";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eb, null);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // This runs once the view exists, because setContentVisibility does nothing while getView
        // returns null.
        if(mPep.getBoolean2("waiting_for_wifi")) {
            setContentVisibility(View.VISIBLE);
        } else {
            setContentVisibility(View.GONE);
        }
        // Registered here and removed in onDestroy, so every change arriving between the two
        // updates the view.
        mPep.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    public void onDestroy() {
        // If mPep is null, the registration above never ran, so there is nothing to remove.
        if(mPep != null) {
            mPep.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
        super.onDestroy();
    }

    protected final void setContentVisibility(int visibility) {
        View v = getView();
        if(v != null) {
            v.setVisibility(visibility);
        }
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Activity activity = getActivity();
        if(activity != null && "waiting_for_wifi".equals(key)) {
            if(sharedPreferences.getBoolean(key, false)) {
                activity.runOnUiThread(showRunnable);
            } else {
                activity.runOnUiThread(hideRunnable);
            }
        }
    }

    @Override
    public void onClick(View v) {
        mWarningFactory.showWarning(getActivity(), "err_backup_on_mobile");
    }

    /**
     * Both runnables are created once per fragment and reused for every change.
     */
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            setContentVisibility(View.VISIBLE);
        }
    };
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setContentVisibility(View.GONE);
        }
    };
}
