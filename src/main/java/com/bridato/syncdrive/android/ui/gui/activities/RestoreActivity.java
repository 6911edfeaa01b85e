/*
 * Runs the media restore screen through three steps: choosing a folder, scanning it, then taking
 * restore actions, with each step shown as a fragment in its own container. onCreate checks the
 * signature bytes in the launching intent, then starts a background load of folders whose result
 * comes back on the UI thread through FolderListUiRunnable. A non-empty list shows the folder
 * picker; selecting a folder, or having none, shows the scanner, and onScanFinished swaps the
 * scanner for the action fragment with the scan results. Each show method builds a new fragment
 * only when there is no saved state; after recreation it reuses the fragment already in its
 * container and merges the intent extras into that fragment's arguments.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.MediaRestoreScanState;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreUtils;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.bridato.syncdrive.android.ui.gui.fragments.RestoreActionFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.RestoreAppListFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.RestoreFolderFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.RestoreScannerFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.SettingsDetails;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.util.ArrayList;

import javax.inject.Inject;

public class RestoreActivity extends BaseActivity
    implements RestoreActionFragment.RestoreActionListener, RestoreFolderFragment.RestoreFolderSelectionListener, RestoreScannerFragment.RestoreScanListener {

    /**
     * Intent extra; when true, the base connectivity-warning and setInMctActivity calls are
     * skipped, and onDestroy may show a toast.
     */
    private static final String CALLED_FROM_NOTIFICATION = "called_from_notification";

    @Inject
    PreferencesEndPoint mPreferencesEndPoint;

    @Inject
    RestoreUtils mRestoreUtils;

    @Inject
    Log mLog;

    @Inject
    WarningFactory mWarningFactory;

    @Inject
    ToastFactory mToastFactory;

    private RestoreActionFragment   actionFragment;

    private RestoreScannerFragment  scannerFragment;

    private RestoreAppListFragment appListFragment;

    /**
     * Set by onRestoreButtonSelected; onDestroy reads it to decide whether to show the exit toast.
     */
    private boolean restoreButtonSelected = false;
    /**
     * Set when onCreate stops early because a dialog is active, so onDestroy does not add its
     * toast on top of the warning.
     */
    private boolean warningShown = false;
    /**
     * The Bundle passed to onCreate; null on a fresh start. Every show method and
     * FolderListUiRunnable use it to choose between creating a fragment and reusing the one the
     * fragment manager restored.
     */
    Bundle savedState;
    RestoreFolderFragment folderFragment;

    @Inject
    PackageSignatureHelper mPackageSignatureHelper;

    @Inject
    protected InstrumentationManager mInstrumentationManager;

    @Inject
    ActivityRuntimeState mActivityRuntimeState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (!getExited()) {
            // The launching intent must carry certificate bytes that mPackageSignatureHelper
            // accepts; otherwise the activity closes before any layout is set.
            byte[] certBytes = getIntent().getByteArrayExtra("cert_bytes");
            if (!mPackageSignatureHelper.matchesSignature(certBytes)) {
                finish();
                return;
            }

            // While another dialog is active, a warning is shown instead and the screen closes at
            // once.
            if(mActivityRuntimeState.isDialogActive()){
                warningShown =true;
                showWarningActivity(getString(R.string.lC), getString(R.string.lB, getString(R.string.ax)));
                finish();
                return;
            }

            visitScreen("RestoreMediaView");

            // Stored because the fragment-showing code runs later, from the UI-thread runnable and
            // from fragment callbacks, after onCreate has returned.
            savedState = savedInstanceState;

            setContentView(R.layout.cS);
            setActionBarTitle(R.string.qQ);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(null);
            }
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears the notification posted with id 20750, if it is showing.
            nm.cancel(20750);

            // The folder lookup runs off the main thread. Its result is posted back with
            // runOnUiThread, so the first fragment appears only after onCreate has returned.
            new Thread(new RestoreActivity$InitUiRunnable(this, mRestoreUtils)).start();
        }
    }

    @Override
    void checkAppFeedback() {
        // No feedback prompt on this screen.
    }

    /**
     * Menu operations
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = false;
        // Home closes the screen and reports the item as handled; every other item goes to the
        // base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    /**
     * Puts a scanner fragment into R.id.ft with the given visibility and, when folder is not null,
     * the folder to scan, and sets the scanning title. Nothing happens when the layout has no such
     * container.
     */
    final void showScannerFragment(int visibility, RestoreUtils.MobileFolder folder) {
        View fragment = findViewById(R.id.ft);
        if (null != fragment) {
            setActionBarTitle(R.string.qY);
            // On a fresh start the fragment is built here. After recreation the fragment manager
            // has already restored the earlier fragment, so the else branch only picks it up.
            if (savedState == null) {

                scannerFragment = new RestoreScannerFragment();
                final Bundle args = new Bundle();
                args.putInt("fragment_visibility", visibility);
                if (folder != null) {
                    args.putParcelable("folder", folder);
                }
                scannerFragment.setArguments(args);

                try {
                    // commitAllowingStateLoss lets the transaction go through even if the
                    // activity's state has already been saved. This can happen when the call comes
                    // from the posted UI runnable.
                    getSupportFragmentManager().beginTransaction().replace(R.id.ft, scannerFragment).commitAllowingStateLoss();
                } catch (IllegalStateException e) {
                    e.getMessage();
                }
            } else {
                // Just replace the arguments in case of screen rotation.
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.ft);
                if (frag instanceof RestoreScannerFragment) {
                    scannerFragment = (RestoreScannerFragment) frag;
                    Bundle currentArgs = scannerFragment.getArguments();
                    if (currentArgs != null) {
                        // Intent extras are merged over the restored arguments, so a key present
                        // in both takes the intent's value.
                        currentArgs.putAll(getIntent().getExtras());
                    } else {
                        scannerFragment.setArguments(getIntent().getExtras());
                    }
                }
            }
        }
    }

    /**
     * Same create-or-reuse pattern as showScannerFragment, for the action fragment in R.id.fu, and
     * it leaves the title unchanged.
     */
    final void showActionFragment(int visibility) {
        View fragment = findViewById(R.id.fu);
        if (null != fragment) {
            if (savedState == null) {

                actionFragment = new RestoreActionFragment();
                final Bundle args = new Bundle();
                args.putInt("fragment_visibility", visibility);
                actionFragment.setArguments(args);

                try {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fu, actionFragment).commitAllowingStateLoss();
                } catch (IllegalStateException e) {
                    e.getMessage();
                }
            } else {
                // Just replace the arguments in case of screen rotation.
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fu);
                if (frag instanceof RestoreActionFragment) {
                    actionFragment = (RestoreActionFragment) frag;
                    Bundle currentArgs = actionFragment.getArguments();
                    if (currentArgs != null) {
                        currentArgs.putAll(getIntent().getExtras());
                    } else {
                        actionFragment.setArguments(getIntent().getExtras());
                    }
                }
            }
        }
    }

    @Override
    public final void showAppListFragment(int visibility) {
        View fragment = findViewById(R.id.fv);
        if (null != fragment) {

            if (savedState == null) {
                // The action fragment is hidden first, and the app list's arguments always carry
                // View.VISIBLE whatever visibility is passed in.
                showActionFragment(View.GONE);
                appListFragment = new RestoreAppListFragment();
                final Bundle args = new Bundle();
                args.putInt("fragment_visibility", View.VISIBLE);
                appListFragment.setArguments(args);

                try {
                    // Unlike the other show methods this uses commit(), which throws
                    // IllegalStateException once the state has been saved. The catch then leaves
                    // R.id.fv as it was.
                    getSupportFragmentManager().beginTransaction().replace(R.id.fv, appListFragment).commit();
                } catch (IllegalStateException e) {
                    e.getMessage();
                }
            } else {
                // Just replace the arguments in case of screen rotation.
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fv);
                if (frag instanceof RestoreAppListFragment) {
                    appListFragment = (RestoreAppListFragment) frag;
                    Bundle currentArgs = appListFragment.getArguments();
                    if (currentArgs != null) {
                        currentArgs.putAll(getIntent().getExtras());
                    } else {
                        appListFragment.setArguments(getIntent().getExtras());
                    }
                }
            }
        }
    }

    @Override
    public final void onScanFinished(MediaRestoreScanState state, MessagesCounts messages, SettingsDetails settings) {
        // Each fragment reference is checked because it is only set once its show method has run.
        if (actionFragment != null) {
            actionFragment.setScanResults(state, messages, settings);
        }

        if (scannerFragment != null) {
            scannerFragment.hideScanView(View.GONE);
        }

        // The scanner is hidden twice: through the fragment's own hideScanView and by hiding its
        // container view, and then the action container is made visible.
        View scanFragment = findViewById(R.id.ft);
        if (null != scanFragment) {
            scanFragment.setVisibility(View.GONE);
        }

        if (actionFragment != null) {
            actionFragment.setFragmentVisibility(View.VISIBLE);
        }

        View actionFragmentView = findViewById(R.id.fu);
        if (null != actionFragmentView) {
            actionFragmentView.setVisibility(View.VISIBLE);
        }

        setActionBarTitle(R.string.qR);
    }

    @Override
    public final void onRestoreButtonSelected() {
        // Recorded before the instrumentation event so that onDestroy skips the notification
        // toast.
        restoreButtonSelected = true;
        mInstrumentationManager.sendAction("RestoreButtonSelected");

    }

    @Override
    protected void onDestroy() {
        // The toast appears only for a launch from the notification that closed without pressing
        // restore and without the early warning in onCreate.
        if(getIntent().getBooleanExtra(CALLED_FROM_NOTIFICATION, false) && !restoreButtonSelected && !warningShown) {
            mToastFactory.makeToast(getString(R.string.yy, getString(R.string.ax)), Toast.LENGTH_LONG).show();
        }
        super.onDestroy();
    }

    @Override
    protected boolean isApplicationStateValidForActivity(ApplicationState applicationState) {
        // Every application state except CRASHED allows this activity.
        return !(applicationState == ApplicationState.CRASHED);
    }

    @Override
    protected void setAllowConnectivityWarnings(boolean allow) {
        // Skipped for notification launches, so the base class setting is left unchanged.
        if(!getIntent().getBooleanExtra(CALLED_FROM_NOTIFICATION, false)) {
            super.setAllowConnectivityWarnings(allow);
        }
    }

    @Override
    protected void setInMctActivity() {
        // Like setAllowConnectivityWarnings, the base call happens only when the screen was not
        // opened from the notification.
        if (!getIntent().getBooleanExtra(CALLED_FROM_NOTIFICATION, false)) {
            super.setInMctActivity();
        }
    }

    @Override
    public final void onFolderSelected(RestoreUtils.MobileFolder folder) {
        // The folder picker's container is hidden, then the scanner gets the chosen folder and the
        // action fragment stays hidden until onScanFinished.
        View folderFragment = findViewById(R.id.fw);
        if (null != folderFragment) {
            folderFragment.setVisibility(View.GONE);
        }

        showScannerFragment(View.VISIBLE, folder);
        showActionFragment(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences preferences = mPreferencesEndPoint.getSharedPreferences();
        // Both flags are cleared before the app list is shown, so it opens once for each time the
        // first flag is set.
        boolean fromapp = preferences.getBoolean("play_store_launched_from_syncdrive", false);
            if (fromapp) {
                mPreferencesEndPoint.putBoolean("play_store_launched_from_syncdrive", false);
                mPreferencesEndPoint.putBoolean("app_installed_receiver_to_homescreen", false);
                showAppListFragment(View.VISIBLE);
            }
    }

    /**
     * Built by RestoreActivity$InitUiRunnable and run on the UI thread to act on the outcome of
     * the folder load.
     */
    static class FolderListUiRunnable
        implements Runnable
    {
        final RestoreActivity$InitUiRunnable initUiRunnable;
        final boolean hasError;
        final RestoreActivity activity;
        final ArrayList folders;

        FolderListUiRunnable(RestoreActivity$InitUiRunnable initUiRunnable, boolean hasError, RestoreActivity activity, ArrayList folders)
        {
            this.initUiRunnable = initUiRunnable;
            this.hasError = hasError;
            this.activity = activity;
            this.folders = folders;
        }

        @Override
        public void run()
        {
            // hasError must be checked first because folders is null whenever the load threw or
            // returned null.
            if (this.hasError)
            {
                // The folder list could not be loaded, show a generic error.
                this.activity.mWarningFactory.showWarningFromActivity(this.activity, "err_generic");
                this.activity.finish();
            }
            else if (this.folders.size() > 0)
            {
                if (this.activity.findViewById(R.id.fw) != null)
                {
                    // Same create-or-reuse choice as the show methods, driven by the saved state
                    // from onCreate.
                    if (this.activity.savedState == null)
                    {
                        this.activity.folderFragment = new RestoreFolderFragment();
                        Bundle args = new Bundle();
                        args.putInt("fragment_visibility", View.VISIBLE);
                        // Sent as a parcelable array list, so each MobileFolder travels to the
                        // fragment through the arguments Bundle.
                        args.putParcelableArrayList("folders", this.folders);
                        this.activity.folderFragment.setArguments(args);

                        try
                        {
                            this.activity.getSupportFragmentManager().beginTransaction().replace(R.id.fw, this.activity.folderFragment).commitAllowingStateLoss();
                        }
                        catch (IllegalStateException e)
                        {
                            e.getMessage();
                        }
                    }
                    else
                    {
                        Fragment frag = this.activity.getSupportFragmentManager().findFragmentById(R.id.fw);

                        if (frag instanceof RestoreFolderFragment)
                        {
                            this.activity.folderFragment = ((RestoreFolderFragment)frag);

                            if (this.activity.folderFragment.getArguments() != null)
                            {
                                this.activity.folderFragment.getArguments().putAll(this.activity.getIntent().getExtras());
                            }
                            else
                            {
                                this.activity.folderFragment.setArguments(this.activity.getIntent().getExtras());
                            }
                        }
                    }
                }
            }
            else
            {
                // No folders to choose from, start scanning right away.
                this.activity.showScannerFragment(0, null);
                // The scanner is shown with visibility 0, which equals View.VISIBLE, and no
                // folder; the action fragment stays hidden until the scan finishes.
                this.activity.showActionFragment(View.GONE);
            }
        }
    }
}
