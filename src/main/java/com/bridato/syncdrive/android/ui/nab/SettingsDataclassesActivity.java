/*
 * Hosts a SettingsDataclassesDialog fragment inside a MainActivity subclass and sets the
 * fragment's arguments from the launching intent's extras. On the first open, while the preference
 * flag is still unset, it sets the flag, loads default sync settings from an XML resource and
 * tells the fragment to start a backup on save. onResume posts a delayed launch of
 * MigrationStatusActivity when a migration status is present, and a static flag stops later
 * resumes from posting again. Activity results are passed on to the fragment, and the back key
 * closes the sliding menu or finishes the activity.
 */
package com.bridato.syncdrive.android.ui.nab;

import com.bridato.syncdrive.android.ui.R;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;

import com.bridato.syncdrive.android.model.Constants.AuthResponseStage;
import com.bridato.syncdrive.android.model.migration.Status;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.sync.DefaultSyncPreferences;
import com.bridato.syncdrive.android.ui.gui.activities.MainActivity;
import com.bridato.syncdrive.android.ui.gui.activities.MigrationStatusActivity;
import com.bridato.syncdrive.android.ui.nab.fragments.SettingsDataclassesDialog;

import javax.inject.Inject;

public class SettingsDataclassesActivity extends MainActivity {

    /**
     * Intent extra asking the fragment to start a backup on save; onCreate ORs it with the
     * first-open case.
     */
    public static final String START_BACKUP_ON_SAVE = "start_backup_on_save";

    /**
     * Read from the intent and copied unchanged into the fragment's arguments under the same key.
     */
    public static final String REDIRECT_TO_MAIN_MENU = "redirect_to_main";

    public static final String DATACLASS_SETTINGS_ACTIONED = "dataclass_settings_actioned";

    /**
     * Intent extra whose string becomes the fragment's title.
     */
    public static final String TITLE = "title";

    /**
     * Stays null when onCreate returns early on getExited(), which is why onActivityResult checks
     * it before forwarding.
     */
    protected SettingsDataclassesDialog mFragment;

    /**
     * Static, so it is shared by every instance, and once set it keeps later onResume calls from
     * posting the migration launch.
     */
    public static boolean migrationScreenShown = false;

    @Inject
    PreferenceManager mPreferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            // With ok_button_only, the bar shows home and title and may get an icon; otherwise it
            // gets a fixed title and loses its up indicator.
            if (getIntent().getBooleanExtra("ok_button_only", false)) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
                if (getResources().getBoolean(R.bool.aO)) {
                    actionBar.setIcon(R.drawable.bF);
                }
            } else {
                setActionBarTitle(R.string.jD);
                actionBar.setHomeAsUpIndicator(null);
            }
        }

        setContentView(R.layout.df);

        // Returns after the layout is set, so no fragment is created and mFragment stays null.
        if (getExited()) {
            return;
        }

        mFragment = new SettingsDataclassesDialog(getIntent().getStringExtra(TITLE));
        mFragment.getArguments().putBoolean("ok_button_only",
                getIntent().getBooleanExtra("ok_button_only", false));
        mFragment.getArguments().putBoolean("display_title_exactly",
                getIntent().getBooleanExtra("display_title_exactly", false));
        mFragment.getArguments().putBoolean(REDIRECT_TO_MAIN_MENU, getIntent()
                .getBooleanExtra(REDIRECT_TO_MAIN_MENU, false));
        // True only while the flag is unset: on the first open startSync is true, so backup on
        // save is forced and defaults are loaded; on later opens only the START_BACKUP_ON_SAVE
        // extra decides.
        boolean startSync = !mPreferenceManager.isDataclassSettingsActioned();
        mFragment.setStartBackupOnSave(startSync || getIntent().getBooleanExtra(START_BACKUP_ON_SAVE, false));
        if (startSync) {
            // Setting the flag here makes every later open skip the default load below.
            mPreferenceManager.setDataclassSettingsActioned(true);

            // initialize sync settings from XML
            DefaultSyncPreferences defaultSyncPreferences = new DefaultSyncPreferences(mNabManager,
                    getContentResolver(), mPreferenceManager, mLog, getResources(), R.xml.b);
            defaultSyncPreferences.loadFromXml();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Tagging the fragment with its class name lets it be looked up by that name later.
        fragmentTransaction.replace(R.id.mh, mFragment, SettingsDataclassesDialog.class.getName());
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example: status none with flag false posts nothing; any other status with flag false
        // sets the flag and posts the launch once.
        if (!migrationScreenShown && mMigrationInfo.getStatus() != Status.none) {
            migrationScreenShown = true;
            // The Handler is created in onResume, so the task runs about 1000 ms later on this
            // thread's looper.
            new Handler().postDelayed(new MigrationStatusLaunchTask(this), 1000L);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Left empty because the fragment builds the whole screen.
     */
    @Override
    protected void setUpViews(AuthResponseStage accountExists, boolean animateChange) {
        // nothing
    }

    @Override
    protected void refreshViews(boolean animateChange) {
        // nothing
    }

    @Override
    protected boolean hasAllowPermissionCheck() {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean eventConsumed = false;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // If toggleSlidingMenu returns false, the activity finishes; either way the back press
            // counts as handled.
            if (toggleSlidingMenu() == false) {
                finish();
            }
            eventConsumed = true;
            break;

        default:
            eventConsumed = super.onKeyDown(keyCode, event);
            break;
        }
        return eventConsumed;
    }

    static class MigrationStatusLaunchTask implements Runnable {
        final SettingsDataclassesActivity activity;

        MigrationStatusLaunchTask(SettingsDataclassesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            Intent intent = new Intent(this.activity, MigrationStatusActivity.class);
            // REORDER_TO_FRONT brings an open MigrationStatusActivity forward instead of starting
            // another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.activity.startActivity(intent);
        }
    }
}
