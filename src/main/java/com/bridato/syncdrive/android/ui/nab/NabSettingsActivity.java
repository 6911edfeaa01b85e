/*
 * Hosts the backup settings in a single FrameLayout container and routes editor results to the
 * SettingsFragment it holds. onCreate adds that fragment once, reusing a restored copy found by
 * tag. Editors reach the fragment through getSettingsFragment and the data-class callback, and
 * both tolerate its absence. Up closes the screen, and so does Back unless the sliding menu takes
 * it; the dialog, setUpViews and refreshViews hooks are left empty.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.MainActivity;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsDataclassesDialog;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsFragment;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;

/**
 * The backup settings screen: hosts SettingsFragment, whose editors (dialogs on phones, the
 * detail pane on tablets) report back to it through this activity.
 */
public class NabSettingsActivity extends MainActivity implements SettingsDataclassesDialog.SettingsContainer {

    /**
     * Stays null when onCreate returns early on getExited(), so every use checks it first.
     */
    private SettingsFragment mSettingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            setActionBarTitle(R.string.jD);
        }
        FrameLayout content = new FrameLayout(this);
        // The container id that the fragment transaction below targets.
        content.setId(R.id.mh);
        setContentView(content);
        // Once getExited() reports true, no fragment is attached to the container.
        if (getExited()) {
            return;
        }
        // After a recreation the fragment manager has already restored the fragment under this
        // tag; reusing it avoids stacking a second copy.
        mSettingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(SettingsFragment.class.getName());
        if (mSettingsFragment == null) {
            mSettingsFragment = new SettingsFragment();
            // The intent extras become the fragment's arguments.
            mSettingsFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mh, mSettingsFragment, SettingsFragment.class.getName()).commit();
        }
    }

    /**
     * Called by SettingsEmailDialog and SettingsIntervalDialog, which check the result for null.
     */
    public SettingsFragment getSettingsFragment() {
        return mSettingsFragment;
    }

    @Override
    public void onDataClassSettingUpdated(DataClass[] dataclasses) {
        if (mSettingsFragment != null) {
            mSettingsFragment.onDataClassSettingUpdated(dataclasses);
        }
    }

    @Override
    public void onDialogShown() {
    }

    @Override
    public void onDialogDismissed() {
    }

    @Override
    public void onDialogBackKeyPressed() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen unless toggleSlidingMenu() returns true, in which case the key
        // goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && !toggleSlidingMenu()) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void setUpViews(Constants.AuthResponseStage stage, boolean offline) {
    }

    @Override
    protected void refreshViews(boolean flag) {
    }
}
