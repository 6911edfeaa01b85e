/*
 * Provides a shared base for content-transfer screens: it keeps the display on, sets a custom
 * action bar, binds to the in-process TransferService and drops that binding on destroy.
 * Subclasses get helpers for a single non-cancelable spinner dialog, for launching activities and
 * warning screens, for mapping category keys to labels and icons, for roaming-aware network checks
 * and for a throughput probe. The probe asks the bound service to write files of given sizes,
 * counts those that come back with the right length and passes the resulting rate back to the
 * service. The transferService field stays null until the binding callback fires, so both methods
 * that use it check for null first.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.application.UncaughtExceptionHelper;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.NetworkValidator;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.model.util.listeners.TelephonyState;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.feedback.FeedbackManager;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;
import com.bridato.syncdrive.android.ui.nab.util.NabCustomAlertDialogBuilder;
import com.minonia.wifidirect.IDataCollectorConstants;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.mct.sdk.content.transfer.TransferService;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer$ServiceConnectionListener;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.p2p.Server;
import com.minonia.p2p.handlers.BaseHandler;
import com.minonia.p2p.utilities.WireStatistic;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.io.File;

import javax.inject.Inject;

public abstract class ContentTransferBaseActivity extends RootActivity
        implements Constants, ErrorListener, IDataCollectorConstants {

    public static final String TAG = ContentTransferBaseActivity.class.getSimpleName();

    /**
     * Each subclass supplies this. Several methods call toString() on the result directly, so it
     * must not be null or they throw a NullPointerException.
     */
    protected abstract Object getLogger();

    @Inject
    protected MobileContentTransferUtils mMobileContentTransferUtils;

    @Inject
    protected BaseActivityUtils mBaseActivityUtils;

    @Inject
    protected UncaughtExceptionHelper mUncaughtExceptionHelper;

    @Inject
    protected NetworkValidator mNetworkValidator;
    @Inject
    protected SyncDrive mSyncDrive;
    @Inject
    protected TelephonyManager mTelephonyManager;
    @Inject
    protected AutoConnectionHandler mAutoConnectionHandler;

    @Inject
    protected TelephonyState mTelephonyState;

    @Inject
    protected RoutersList mRoutersList;

    @Inject
    public FeedbackManager mFeedbackManager;

    @Inject
    public Log mLog;

    @Inject
    protected PreferencesEndPoint mPreferencesEndPoint;

    @Inject
    public MobileContentTransfer mMobileContentTransfer;

    @Inject
    AuthenticationStorage mAuthenticationStorage;

    @Inject
    public ConnectivityManager mConnectivityManager;

    /**
     * Holds the one spinner dialog currently shown, or null. showProgressDialog replaces it and
     * dismissProgressDialog clears it.
     */
    public ProgressDialog progressDialog;

    private boolean isStartup;

    /**
     * Holds the local interface of the bound TransferService. It is set in onServiceConnected and
     * cleared on disconnect and in onDestroy, so it may be null at any time.
     */
    public TransferServiceRemoteInterface transferService = null;
    /**
     * Stays non-null from the first initServiceConnection call until onDestroy unbinds, which
     * prevents binding twice.
     */
    private ServiceConnection serviceConnection = null;

    /**
     * Set once a bind has been requested and never reset, so each instance binds at most once,
     * even after onDestroy clears serviceConnection.
     */
    private boolean connectionRequested = false;

    @Override
    protected void onResume() {
        getLogger().toString();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Launches the received Activity.
     * 
     * @param gotoActivity
     *            : The Activity to be launched
     */
    public final void launchActivity(Class gotoActivity) {

        getLogger().toString();
        Intent intent = createIntent(gotoActivity);

        startActivity(intent);
    }

    public final Intent createIntent(Class gotoActivity) {
        return new Intent(this, gotoActivity);
    }

    /**
     * Only changes the message of a dialog already shown and does nothing when none is shown.
     * updateProgressDialog differs by creating a dialog in that case.
     */
    public final void setProgressMessage(int resId) {
        if (progressDialog != null) {
            String message = getString(resId);

            if (message != null) {
                progressDialog.setMessage(message);
            }
        }
    }

    public final void setProgressMessage(String msg) {
        if (progressDialog != null && msg != null) {
            progressDialog.setMessage(msg);
        }
    }

    /**
     * Resolves the string resource and delegates to showProgressDialog(String), which replaces any
     * dialog already shown.
     */
    public void showProgressDialog(int resId) {

        String msg = getString(resId);
        if (msg != null) {
            showProgressDialog(msg);
        }
    }

    /**
     * Returns the SSID of the current Wi-Fi connection, or an empty string when none is reported
     * or any call throws.
     */
    public final String getWifiSsid() {
        String wifiSSID = "";
        try {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();

            if (info.getSSID() != null) {
                wifiSSID = info.getSSID();
            }

            // Android reports UTF-8 SSIDs wrapped in double quotes, so "\"Home\"" becomes Home
            // here.
            wifiSSID = wifiSSID.replace("\"", "");
        } catch (Exception e) {
        }
        return wifiSSID;
    }

    /**
     * Dismisses any existing dialog first so that only one is ever tracked in progressDialog.
     * Exceptions while creating or showing the new dialog are swallowed.
     */
    public final void showProgressDialog(String msg) {
        try {
            dismissProgressDialog();
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(msg);
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Creates a dialog when none exists; otherwise it only swaps the message of the current one.
     */
    public final void updateProgressDialog(String msg) {
        if (progressDialog == null) {
            showProgressDialog(msg);
        } else {
            progressDialog.setMessage(msg);
        }
    }

    /**
     * Calls hide() and then dismiss(). The field is set to null only if both succeed, so after an
     * exception the old reference remains.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.hide();
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception ignore) {
                ignore.getMessage();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeps the display on while this window is shown.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The config manager may close the screen unless the launching intent marks it as the app
        // entry activity. Otherwise the receiver is registered and home/up is enabled.
        if (!getIntent().getBooleanExtra("is_app_entry_activity", false)
                && mApiConfigManager.shouldFinishActivity()) {
            finish();
        } else {
            registerReceiver();
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }


        // This runs whether or not finish() was called above, and it overrides the earlier
        // home-as-up setting. The bar ends up showing only the custom layout, with home and up
        // hidden.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(
                    ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.aa);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // This also runs after finish(), so the binding is still requested for a closing screen;
        // onDestroy unbinds it.
        initServiceConnection();
    }

    /**
     * When startup is true it sets the state to STARTING. Otherwise it sets RUNNING, but only if
     * getExited() is false. Receiver registration and service binding likewise happen only when
     * getExited() is false.
     */
    protected void onStartup(Bundle savedInstanceState, boolean startup) {

        super.onCreate(savedInstanceState);

        getLogger().toString();
        isStartup = startup;
        if (startup) {
            mApiConfigManager.setApplicationState(ApplicationState.STARTING);
        }
        if (!getExited()) {
            if (!startup) {
                mApiConfigManager.setApplicationState(ApplicationState.RUNNING);
            }

            registerReceiver();

            initServiceConnection();
        }
    }

    @Override
    protected void onDestroy() {

        unregisterReceiver();

        // Unbind errors are ignored. The finally block still clears both fields, so no stale
        // interface is used after destroy.
        if (serviceConnection != null) {
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
                // ignoring.
            } finally {
                serviceConnection = null;
                transferService = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Publishes the platform SDK level to the two static fields on every call, before the guarded
     * bind. BIND_AUTO_CREATE creates the service if it is not already running.
     */
    private void initServiceConnection() {

        BaseHandler.androidSdkVersion = Build.VERSION.SDK_INT;
        Server.androidSdkVersion = Build.VERSION.SDK_INT;

        if (serviceConnection == null && !connectionRequested) {
            connectionRequested = true;
            // The listener is notified only after transferService is assigned, so its callback can
            // already see the interface.
            final MobileContentTransfer$ServiceConnectionListener listener = new MobileContentTransfer$ServiceConnectionListener() {
            };
            serviceConnection = new ServiceConnection() {
                // queryLocalInterface yields null for a binder from another process, so
                // transferService can remain null even after the connection succeeds.
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // the service runs in this process: its binder is the interface itself
                    transferService = service == null ? null : (TransferServiceRemoteInterface) service
                            .queryLocalInterface(TransferServiceRemoteInterface.class.getName());
                    listener.onServiceConnected();
                }

                // The platform calls this when the service's process dies. The binding itself
                // remains, so onServiceConnected may be called again later.
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    transferService = null;
                }
            };
            bindService(new Intent(this, TransferService.class), serviceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Method sets the action bar title text resource
     *
     * @param resId
     *            The ID of the string resource of title
     */

    public final void setActionBarTitle(int resId) {

        // Writes to a TextView inside the custom action bar layout. Nothing happens when there is
        // no action bar or the view is not found.
        if (getSupportActionBar() != null) {
            TextView view = (TextView) getWindow().getDecorView().findViewById(R.id.cg);

            if (view != null) {
                view.setText(resId);
            }
        }
    }

    @Override
    public void onError(String error) {
    }

    /**
     * Maps a category key to its display label, using exact, case-sensitive comparisons; a null
     * key throws at the first equals. The four message keys share one label, and with
     * shouldAddUnits a space plus a unit string is appended. For example, "sms.sync" gives
     * getString(R.string.la) + " " + getString(R.string.kR).
     */
    protected final String getCategoryName(String key, boolean shouldAddUnits) {
        String categoryName;

        if (key.equals("messages.sync") || key.equals("sms.sync")
                || key.equals("mms.sync") || key.equals("mms.sync.attachments")) {
            categoryName = getString(R.string.la)
                    + (shouldAddUnits ? " " + getString(R.string.kR) : "");
        } else if (key.equals("contacts.sync")) {
            categoryName = getString(R.string.kW)
                    + (shouldAddUnits ? " " + getString(R.string.lc) : "");
        } else if (key.equals("calllogs.sync")) {
            categoryName = getString(R.string.kV)
                    + (shouldAddUnits ? " " + getString(R.string.kR) : "");
        } else if (key.equals("photos.sync")) {
            categoryName = getString(R.string.kZ);
        } else if (key.equals("videos.sync")) {
            categoryName = getString(R.string.lh);
        } else if (key.equals("music.sync")) {
            categoryName = getString(R.string.lb);
        } else if (key.equals("document.sync")) {
            categoryName = getString(R.string.kY);
        } else if (key.equals("contacts.sync.nonTransferrable")) {
            categoryName = getString(R.string.kX);
        } else if (key.equals("applications")) {
            categoryName = getString(R.string.kS);
        } else if (key.equals("wallpapers")) {
            categoryName = getString(R.string.li);
        } else if (key.equals("ringtones")) {
            categoryName = getString(R.string.ld);
        } else if (key.equals("bookmarks")) {
            categoryName = getString(R.string.kT);
        } else if (key.equals("userdictionary")) {
            categoryName = getString(R.string.lg);
        } else if (key.equals("wifis")) {
            categoryName = getString(R.string.lj);
        } else if (key.equals("sim.contacts")) {
            categoryName = getString(R.string.le);
        } else {
            // Handles keys matching none of the cases above: an empty key yields the literal
            // "content", and any other key is returned tagged, so "foo" yields "INVALID_KEY foo".
            if (TextUtils.isEmpty(key)) {
                categoryName = "content";
            } else {
                categoryName = "INVALID_KEY " + key;
            }
        }

        return categoryName;
    }


    /**
     * Returns the drawable id for a key, or 0 for any key not listed, including "sim.contacts",
     * which has a label but no icon. Both contacts keys share one icon, and a null key throws.
     */
    protected static int getCategoryIcon(String key) {
        int categoryIconId = 0;

        if (key.equals("messages.sync") || key.equals("sms.sync")
                || key.equals("mms.sync") || key.equals("mms.sync.attachments")) {
            categoryIconId = R.drawable.aP;
        } else if (key.equals("contacts.sync") || key.equals("contacts.sync.nonTransferrable")) {
            categoryIconId = R.drawable.aK;
        } else if (key.equals("calllogs.sync")) {
            categoryIconId = R.drawable.aJ;
        } else if (key.equals("photos.sync")) {
            categoryIconId = R.drawable.aR;
        } else if (key.equals("videos.sync")) {
            categoryIconId = R.drawable.aT;
        } else if (key.equals("music.sync")) {
            categoryIconId = R.drawable.aQ;
        } else if (key.equals("document.sync")) {
            categoryIconId = R.drawable.aL;
        } else if (key.equals("applications")) {
            categoryIconId = R.drawable.aF;
        } else if (key.equals("bookmarks")) {
            categoryIconId = R.drawable.aG;
        } else if (key.equals("userdictionary")) {
            categoryIconId = R.drawable.r;
        } else if (key.equals("ringtones")) {
            categoryIconId = R.drawable.ch;
        } else if (key.equals("wifis")) {
            categoryIconId = R.drawable.cu;
        } else if (key.equals("wallpapers")) {
            categoryIconId = R.drawable.ct;
        }

        return categoryIconId;
    }

    /**
     * Answers from the injected application object's provisioned state, not from any transfer flag
     * kept here.
     */
    protected final boolean isSyncInProgress() {
        return mSyncDrive.isStateProvisioned();
    }

    public final String getCompatibilityVersion() {
        return getString(R.string.lq);
    }

    /**
     * Always uses the same string resource as the title.
     */
    public final void showWarning(String msg) {
        startWarningActivity(getString(R.string.fm), msg);
    }

    /**
     * Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
     * NO_HISTORY keeps the warning out of the back stack once it is left, and CLEAR_TOP finishes
     * activities above an existing instance.
     */
    final public void startWarningActivity(String title, String msg) {
        Intent intent = new Intent(getApplicationContext(), WarningActivity.class);
        intent.putExtra("TITLE_FULL", title);
        intent.putExtra("BODY_FULL", msg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        getApplicationContext().startActivity(intent);
    }

    /**
     * Accepts every application state, so the base class never rejects this screen for its state.
     */
    @Override
    protected boolean isApplicationStateValidForActivity(ApplicationState state) {
        return true;
    }

    @Override
    protected boolean getAllowConnectivityWarnings() {
        return false;
    }

    @Override
    protected boolean getInMctActivity() {
        return true;
    }

    /**
     * Used to extract all the numerics from a string like US phone number.
     *
     * @param phoneNumber source phone number
     * @return digits only, or null for an empty input
     */
    protected static String extractDigits(String phoneNumber) {
        // Strips every non-digit, so "(201) 555-0123" gives "2015550123". Input with no digits
        // yields an empty string rather than null.
        if(TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        return phoneNumber.replaceAll("\\D+","");
    }

    /**
     * Roaming always fails validation; otherwise the injected validator decides for the given
     * direction.
     */
    protected final boolean validateNetwork(String direction) {
        boolean valid;
        if (!mTelephonyState.isRoaming()) {
            valid = mNetworkValidator.isNetworkAllowed(direction);
        } else {
            // roaming is not supported
            getLogger().toString();
            valid = false;
        }
        getLogger().toString();
        return valid;
    }

    /**
     * Builds a dialog with only a positive button and makes it non-cancelable. On confirm,
     * closeApp true finishes just this activity, while false sends the app-wide exit broadcast
     * instead.
     */
    protected final void showExitDialog(final boolean closeApp) {
        // The message sits in a plain TextView with black text, created from the application
        // context.
        final TextView textView = new TextView(getApplicationContext());
        textView.setText(R.string.lp);
        textView.setTextColor(android.graphics.Color.BLACK);
        NabCustomAlertDialogBuilder alert = new NabCustomAlertDialogBuilder(this);
        alert.setView(textView);
        alert.setTitle(R.string.lo);
        alert.setPositiveButton(R.string.oc,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        Toast.makeText(getApplicationContext(), "Exiting", Toast.LENGTH_SHORT)
                                .show();
                        if (closeApp) {
                            finish();
                        } else {
                            SyncDrive.sendAppExitBroadcast(ContentTransferBaseActivity.this);
                        }
                    }
                });
        alert.setCancelable(false);
        alert.show();
    }

    public final void configureAutoConnection(AutoConnectionHandler handler, boolean autoConnect, boolean toasts) {

        if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && handler != null){
            getResources().getBoolean(R.bool.T);
        }

    }

    /**
     * Begins one WireStatistic operation for each size and commits it with that size only when
     * verifyTransfer confirms the file. It then passes getBytesPerSecond() to the service through
     * setTimestamp.
     */
    public final void reportTransferSpeed(int[] sizes) {
        WireStatistic status = new WireStatistic();

        // Do a quick test using sample data pass to sdk
        for (int size : sizes) {
            status.beginOperation();

            if (verifyTransfer(size)) {
                status.commitOperation(size);
            }
        }

        // Failures in the service call are swallowed, so the measured rate is simply not
        // delivered.
        if(transferService != null){
            try {
                transferService.setTimestamp(status.getBytesPerSecond());
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * Names the file after the current millisecond inside the transfer directory and asks the
     * service to write it. A RemoteException leaves the outcome to the existence check below.
     */
    private boolean verifyTransfer(int size) {
        boolean status = true;
        File root = MobileContentTransferUtils.getTransferDirectory();
        File file = new File(root.getAbsolutePath(), String.valueOf(System.currentTimeMillis()));

        try {
            // Copies the field to a local so that a disconnect callback clearing it mid-call
            // cannot cause a null dereference.
            TransferServiceRemoteInterface service = transferService;
            if (service != null) {
                service.setItemName(size,file.getAbsolutePath());
            }
        } catch (RemoteException e) {
        }

        // For size 4096, the check passes only if the file exists and is exactly 4096 bytes long.
        // An existing file is deleted whether or not it matches.
        if (file.exists()) {
            status = (size == file.length());
            file.delete();
        } else {
            status = false;
        }

        return status;
    }

    /**
     * Acts only when the boolean resource is true, passing the injected handler with autoConnect
     * on and toasts off.
     */
    public final void autoConnectIfEnabled() {
        if(getResources().getBoolean(R.bool.U)) {
            configureAutoConnection(mAutoConnectionHandler, true, false);
        }
    }
}
