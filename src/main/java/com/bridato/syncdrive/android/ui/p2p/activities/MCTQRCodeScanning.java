/*
 * Runs the QR-code scanning screen of the content transfer flow. It asks for camera permission,
 * shows a square camera preview, and offers links to manual IP entry, Wi-Fi options, help and an
 * info dialog. A scan timeout is started in onResume and cancelled on pause or whenever the user
 * navigates away. When a code is taken, createContentProgress stops the preview and either probes
 * the target over HTTP in AsyncTaskWrapper or checks link speed on the same network, then starts
 * content retrieval or routes the user to Wi-Fi setup. Failures go through processWifiScan or
 * showErrorMessage, which broadcast an event and later restart the preview and timeout; the
 * synchronized busy flag limits this to one error dialog at a time.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.model.permission.PermissionRequest;
import com.bridato.syncdrive.android.model.util.AsyncTaskWrapper;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningResultActivity;
import com.minonia.mct.sdk.controls.QRSurfaceView;
import com.minonia.mct.sdk.net.wifi.AccessPoint;
import com.minonia.p2p.utilities.QRCode;
import com.minonia.wifidirect.SsidGetter;
import com.minonia.wifidirect.WifiDirectUtils;
import com.minonia.wifidirect.WifiHotSpotManager;

import java.io.EOFException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Fills in the hooks of the content-retrieval base activity (createContentProgress,
 * processWifiScan, initServiceConnection, isRetryAllowed, showErrorMessage and others) for the QR
 * entry path, and handles clicks on its two buttons itself.
 */
public class MCTQRCodeScanning extends MctContentRetrievingAbstractActivity implements
        View.OnClickListener {
    /**
     * Static, so it is shared by every instance of this screen; onCreate and the error dialog's OK
     * button reset it to null.
     */
    private static String sharedTarget;
    private final int altRequestCode = 11;
    /**
     * Passed with the camera permission request and matched again in onRequestPermissionsResult.
     */
    private final int cameraRequestCode = 12;
    /**
     * True while an error dialog from showErrorMessage is up; it is read and written only through
     * the synchronized isBusy and routeToNextScreen.
     */
    private boolean busy = false;
    /**
     * Written by the background probe runnable in createContentProgress, then read by the
     * follow-up runnable and by isRetryAllowed.
     */
    boolean probeSucceeded;
    /**
     * Holds at most one pending scan timeout, because startTimeout cancels the old timer before it
     * creates a new one.
     */
    private Timer timeoutTimer = null;
    /**
     * Pending Wi-Fi Direct fallback; any earlier timer is cancelled before a new one is scheduled.
     */
    protected Timer fallbackTimer = null;
    QRSurfaceView qrSurface;
    private TextView statusView = null;
    /**
     * The original instruction text, kept before the info icon is appended, so its length can
     * locate the icon span.
     */
    private CharSequence statusText = null;
    @Inject
    protected SpanTokensHelper mSpanTokensHelper;

    /**
     * Set when a connect to a configured network begins, so that the next onWifiNotAvailable
     * callback is swallowed once instead of handled.
     */
    boolean skipNextResume = false;
    /**
     * setupCamera builds a QRCode and starts createContentProgress only while this is non-null;
     * both error paths clear it.
     */
    String qrCodeText;
    /**
     * Null means nothing has been scanned; launchWifiOptions and isRetryAllowed branch on it.
     */
    protected QRCode qrCode = null;

    @Inject
    MobileContentTransferUtils mobileContentTransferUtils ;
    @Inject
    protected WifiHotSpotManager mWifiHotSpotManager;
    /**
     * Becomes "" in onCreate, is changed through setConnectionTarget and is returned by
     * getCurrentSsid.
     */
    private String connectionTarget = null;

    @Override
    protected void onCreate(final Bundle saved) {
        // The layout must be set before any findViewById call below. The permission request is
        // asynchronous, so the setupCamera call here only does work if the camera is already
        // granted; otherwise onRequestPermissionsResult calls it again.
        super.onCreate(saved);
        setContentView(R.layout.mct_qr_code_scanning);
        setActionBarTitle(R.string.mct_qr_code_title);

        if (!mPermissionManager.hasPermission(this, Manifest.permission.CAMERA)) {
            mPermissionManager.handlePermissionRequest(this, new PermissionRequest.Builder(cameraRequestCode)
                    .permissions(new String[]{ Manifest.permission.CAMERA }).build());
        }
        setupCamera();
        findViewById(R.id.mct_manual_connect).setOnClickListener(this);
        findViewById(R.id.mct_wifi_options).setOnClickListener(this);
        ((TextView) findViewById(R.id.mct_wifi_options_link)).setMovementMethod(new SingleLinkClickMovementMethod() {
            @Override
            protected void onLinkClick() {
                cancelTimeout();
                launchActivity(MctWiFiOptionsActivity.class);
            }
        });
        statusView = (TextView) findViewById(R.id.mct_scan_instructions);
        statusText = statusView.getText();
        TextView help = (TextView)findViewById(R.id.mct_help_link);
        // The help link is styled and wired only when the view exists and the enable flag is set.
        // Visibility comes from a second flag, so the link can be set up yet left INVISIBLE, which
        // keeps its layout space.
        if (help !=null && getResources().getBoolean(R.bool.mct_help_link_enabled)) {
            final int color = getResources().getColor(R.color.mct_link_color);
            CharSequence helpText = SpanTokensHelper.spanTokens(getString(R.string.mct_help_link_text), "##",
                    new ForegroundColorSpan(color),
                    new UnderlineSpan(),
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            showHelp();
                        }
                    });
            help.setText(helpText);
            help.setMovementMethod(LinkMovementMethod.getInstance());
            help.setVisibility(getResources().getBoolean(R.bool.mct_help_link_visible) ? View.VISIBLE : View.INVISIBLE);
        }
        // Appends a space and a placeholder character, then covers the placeholder with the icon.
        // Example: for a 13-character text the space is at index 13 and the "i" at 14, so the span
        // covers 14 to 15 and the icon is drawn as a square one line high.
        final SpannableString txt = new SpannableString(statusText + " i");
        Drawable img = getResources().getDrawable(R.drawable.mct_info_icon);
        img.setBounds(0, 0, statusView.getLineHeight(), statusView.getLineHeight());
        final ImageSpan span = new ImageSpan(img);
        txt.setSpan(span, statusText.length() + 1, statusText.length() + 2, 0);
        statusView.setText(txt);
        // Tapping the icon opens an info dialog; the app name fills both format arguments of the
        // body string.
        statusView.setMovementMethod(new SingleLinkClickMovementMethod() {
            @Override
            protected void onLinkClick() {
                String mct = getString(R.string.mct_app_name);
                showInfoDialog(getString(R.string.mct_qr_info_title), getString(R.string.mct_qr_info_body, mct, mct));

            }
        });
        // Reset on every create, so a target left by an earlier instance does not carry into this
        // one.
        sharedTarget = null;
        connectionTarget = "";
    }

    /**
     * Returns the stored connectionTarget, not the SSID of the network the device is actually on.
     */
    public String getCurrentSsid() {
        return connectionTarget;
    }

    /** The help link opens the content transfer's about screen. */
    private void showHelp() {
        cancelTimeout();
        launchActivity(MctAboutActivity.class);
    }

    /**
     * Information dialog with a single OK button that only dismisses it.
     */
    private void showInfoDialog(String title, String message) {
        DialogFactory.buildAlertDialog(new DialogDetails(this, DialogDetails.MessageType.INFORMATION, title, message,
                null, null, getString(R.string.mct_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })).show();
    }

    public final void setConnectionTarget(String ssid) {
        connectionTarget = ssid;
    }

    /**
     * Both buttons cancel the timeout before leaving, for the same reason as the options link.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mct_manual_connect) {
            cancelTimeout();
            launchActivity(ClientIpAndPortEntryActivity.class);
        } else if (v.getId() == R.id.mct_wifi_options) {
            cancelTimeout();
            launchActivity(MctWiFiOptionsActivity.class);
        }
    }

    /**
     * Does nothing without camera permission, so it is safe to call repeatedly from onCreate,
     * onResume, the permission result and the error dialog. On the first call it finds the surface
     * and makes it square, with a side of half the screen height capped at the width. Example:
     * 1080x1920 gives 960x960, while landscape 1920x1080 gives 540x540.
     */
    private void setupCamera() {
        if (mPermissionManager.hasPermission(this, Manifest.permission.CAMERA)) {
            if(qrSurface == null) {
                qrSurface = (QRSurfaceView) findViewById(R.id.mct_qr_surface);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int eighth = dm.heightPixels / 2;
                eighth = (eighth > dm.widthPixels) ? dm.widthPixels : eighth;
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(eighth, eighth);
                qrSurface.setLayoutParams(params);
                new QRSurfaceView.Callback() {
                };
            } else {
                // On later calls with scanned text pending, it builds the QRCode and moves on to
                // createContentProgress; that call runs even when the QRCode constructor throws.
                if(qrCodeText !=null) {
                    try {
                        qrCode = new QRCode((byte) 0);
                        new StringBuilder("P2P-FLOW-TARGET: QRCode Text: ").append(qrCodeText);
                    } catch (Exception e1) {
                        new StringBuilder("P2P-FLOW-TARGET: ERROR in QRCode recognition: ").append(e1.toString());
                    }
                    createContentProgress();
                }
            }
        }
    }
    public void isConnectedToRouter() {};

    /**
     * Re-runs setupCamera, which covers a return after a permission grant or with scanned text
     * pending, and restarts the timeout that onPause cancelled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(mobileContentTransferUtils.getCurrentSsid())) {
            mobileContentTransferUtils.getCurrentSsid();
        }
        setupCamera();
        startTimeout();
    }
    /**
     * After the default back handling, broadcasts event code 16 with a "User clicked back" result
     * string.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        String actionResultString = "User clicked back";
        MctUpdateBroadcast.sendMctEventBroadcast(getApplicationContext(), 16, null, null, actionResultString);

    }
    /**
     * Cancels the timeout so it cannot fire the failure screen while this screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cancelTimeout();
    }

    /**
     * Returns true when an HTTP PUT connection to target:port opens and any answer comes back, and
     * false if building the URL, opening or connecting throws. It does network I/O and waits up to
     * the 3-second connect timeout; createContentProgress calls it from the first runnable given
     * to AsyncTaskWrapper.
     */
    protected final boolean probeHost(final String target, final int port) {
        boolean ok = false;
        HttpURLConnection connection = null;
        try {
            URL url = new URL("http://" + target + ":" + port);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("PUT");
            connection.setConnectTimeout(3000);
            connection.connect();
        } catch (Exception e) {
            if (connection != null) {
                connection.disconnect();
            }
            // On a connect failure the connection, if one was opened, is released before returning
            // false.
            return ok;
        }
        try {
            // Any status code counts as reachable, 4xx and 5xx included; only a non-EOF exception
            // while reading the response yields false.
            int responseCode = connection.getResponseCode();
            ok = true;
        } catch (EOFException e) {
            // an EOF still means the host answered
            ok = true;
        } catch (Exception e) {
            ok = false;
        }
        connection.disconnect();
        return ok;
    }

    /**
     * First posts initServiceConnection to the UI thread, which stops the preview and the timeout.
     * It then decides from the scanned and current SSIDs whether the target is on the same
     * network. Only exceptions thrown on the calling thread reach the catch below; failures inside
     * the posted runnables do not.
     */
    @Override
    protected final void createContentProgress() {
        boolean samenetwork = false;
        try {
            // stop scanning and change UI to connections
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initServiceConnection();
                }
            });

            // if target 'lives' on current network, override and use the
            // scanned config to setup the connection
            String currentSSID = SsidGetter.getInstance().getSsid(getApplicationContext(), mLog);

            String scannedSsid = null;
            if (!TextUtils.isEmpty(scannedSsid)) {
                samenetwork = (scannedSsid.equalsIgnoreCase(currentSSID));
            }

            if (!samenetwork) {
                // Not on the same network, so the host is probed first. If the probe succeeds,
                // retrieval starts. Otherwise the code looks for a configured network, then for a
                // scan result. A configured match shows connecting progress; a scan match opens
                // the Wi-Fi setup fragment. With no match, it opens Wi-Fi options if Wi-Fi is on,
                // or shows a warning dialog if it is off.
                new AsyncTaskWrapper(mLog, this, new Runnable() {
                    @Override
                    public void run() {
                        probeSucceeded = probeHost(null, -1);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if (!probeSucceeded) {
                            AccessPoint configuredNet = null;
                            boolean fromScan = false;
                            configuredNet = findConfiguredAccessPoint(null);
                            if (configuredNet == null) {
                                configuredNet = findScanAccessPoint(null);
                                getResources().getBoolean(R.bool.mct_retry_configured_network);
                                fromScan = true;
                            }
                            if (configuredNet != null) {
                                if (!fromScan) {
                                    showProgressDialog(R.string.mct_connecting);
                                    setConnectionState(ConnectionState.CONNECTING);
                                    // Swallows the onWifiNotAvailable callback that the network
                                    // switch is expected to trigger.
                                    skipNextResume = true;
                                } else {
                                    onNetworkLost();
                                    Intent wifiOptions = new Intent(getApplicationContext(),
                                            MctWiFiOptionsActivity.class);
                                    // Opens Wi-Fi options at its setup fragment, passing the
                                    // access point's SSID, security and signal as extras.
                                    wifiOptions.putExtra("FRAGMENT_ID", "mct_wifi_setup");
                                    wifiOptions.putExtra("AP_SSID", (String) null);
                                    wifiOptions.putExtra("AP_SECURITY", (String) null);
                                    wifiOptions.putExtra("AP_SECURITY_INT", -1);
                                    wifiOptions.putExtra("AP_SIGNAL", -1);
                                    startActivity(wifiOptions);

                                }
                            } else {
                                onNetworkLost();
                                if (mWifiManager.isWifiEnabled()) {
                                    launchActivity(MctWiFiOptionsActivity.class);
                                } else {
                                    showWarningDialog(null);
                                }

                            }
                        } else {
                            startContentRetrieval(null,
                                    -1,
                                    null,
                                    null);
                        }
                    }
                }).runOnUi();

            }

            // Same network: if Wi-Fi Direct is enabled and the link speed is below the cutoff
            // resource, it shows a "trying Wi-Fi Direct" progress message and arms a 30-second
            // fallback that starts retrieval over the existing Wi-Fi. A fast link, or Wi-Fi Direct
            // turned off, starts retrieval at once.
            if (samenetwork) { 
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getResources().getBoolean(R.bool.mct_wifi_direct_enabled)) {
                            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                            Integer cutoff = getResources().getInteger(R.integer.mct_link_speed_cutoff);
                            new StringBuilder("Link Speed : ").append(connectionInfo.getLinkSpeed()).append(" Cutoff : ")
                                    .append(cutoff);
                            if (!WifiDirectUtils.isHighSpeedLink(connectionInfo, cutoff.intValue())) {
                                onNetworkLost();
                                updateProgressDialog(getResources().getString(R.string.mct_trying_wifi_direct));

                                isConnectedToRouter();

                                // Cancels any earlier fallback so that only one can fire.
                                if (fallbackTimer != null) {
                                    fallbackTimer.cancel();
                                }
                                fallbackTimer = new Timer("Timer_" + "MCT_QRCodeTarget");
                                // The timer thread hops to the UI thread, and the timer is
                                // cancelled once it fires so that its thread ends.
                                fallbackTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                fallbackTimer.cancel();
                                                new StringBuilder("P2P-FLOW-TARGET: WIFIDIRECT: Fallback to using Original Wifi IP ")
                                                        .append((String) null);
                                                startContentRetrieval(null,
                                                        -1, null, null);
                                            }
                                        });
                                    }
                                }, TimeUnit.SECONDS.toMillis(30));

                            } else {
                                new StringBuilder("P2P-FLOW-TARGET: WIFIDIRECT: Wifi Speed is OK so Using Original Wifi IP ")
                                        .append((String) null);
                                startContentRetrieval(null,
                                        -1, null, null);
                            }
                        } else {
                            new StringBuilder("P2P-FLOW-TARGET: Using Original Wifi IP ").append((String) null);
                            startContentRetrieval(null,
                                    -1, null, null);
                        }
                    }
                });

            }
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorMessage(getString(R.string.content_retrieval_failed));
                }
            });
        }

    }

    /**
     * Returns "" when no QR code has been scanned, and null otherwise.
     */
    @Override
    protected final String launchWifiOptions() {
        return qrCode == null ? "" : null;
    }

    /**
     * The same tag string also names the timers created in this class.
     */
    @Override
    protected final Object getLogger() {
        return "MCT_QRCodeTarget";
    }

    /**
     * A timeout resource of zero or less disables the timeout. Example: with 60, the timer fires
     * after 60000 ms, posts to the UI thread, cancels itself and calls processWifiScan with the
     * timeout message.
     */
    private void startTimeout() {
        int timeout = getResources().getInteger(R.integer.mct_qr_scan_timeout_seconds);
        if (timeout > 0) {
            cancelTimeout();
            timeoutTimer = new Timer("Timer_" + "MCT_QRCodeTarget");
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelTimeout();
                            processWifiScan(getString(R.string.mct_qr_scan_timeout));
                        }
                    });
                }
            }, TimeUnit.SECONDS.toMillis(timeout));
        }
    }

    /**
     * Broadcasts event code 8, clears qrCodeText so setupCamera will not restart processing, shows
     * a toast, then opens the warning screen with request code 202. NO_HISTORY keeps the warning
     * screen out of the back stack.
     */
    @Override
    protected final void processWifiScan(final String error) {
        String actionResultString = "QR Scan Issue";
        MctUpdateBroadcast.sendMctEventBroadcast(getApplicationContext(), 8, null, null, actionResultString);

        qrCodeText = null;
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        Intent warning = new Intent(getApplicationContext(), WarningResultActivity.class);
        warning.putExtra("TITLE_FULL", getString(R.string.mct_qr_scan_failed_title));
        warning.putExtra("BODY_FULL", getString(R.string.mct_qr_scan_failed_body));
        warning.putExtra("BUTTON", R.string.mct_qr_scan_failed_button);
        warning.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivityForResult(warning, 202);
    }

    /**
     * Code 202 returns from the scan-failure warning; code 203 only clears the busy flag. Every
     * other request code goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 202:
                if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                    startTimeout();
                    // the surface is missing when the camera permission was not granted
                    if (qrSurface != null) {
                        // Together with startTimeout, this resumes scanning after the warning
                        // screen closes, whether it was confirmed or cancelled.
                        qrSurface.startPreview();
                    }
                }
                break;
            case 203:
                if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                    routeToNextScreen(false);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Timer.cancel may be called repeatedly without harm. The field is not set to null, so a
     * cancelled timer simply stays until startTimeout replaces it.
     */
    final void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    /**
     * Consumes a pending skipNextResume exactly once; otherwise it defers to the base handler.
     */
    @Override
    public final void onWifiNotAvailable() {
        if (skipNextResume) {
            skipNextResume = false;
        } else {
            handleWifiNotAvailable();
        }
    }

    @Override
    public final void onNetworkTypeChanged(final int newNetType) {
    }

    /**
     * Synchronized on the activity, so the UI thread and background callbacks see a consistent
     * busy value.
     */
    private synchronized boolean isBusy() {
        return busy;
    }

    /**
     * Only sets the busy flag; no screen change happens here.
     */
    private synchronized void routeToNextScreen(boolean isBusy) {
        busy = isBusy;
    }

    /**
     * Reads the configured networks from WifiManager; a null list returns null straight away.
     */
    protected final AccessPoint findConfiguredAccessPoint(final String SSID) {
        WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
        if (configured != null) {
            getResources().getBoolean(R.bool.mct_access_point_use_type1);
            for (WifiConfiguration config : configured) {
                Context context = this.getApplicationContext();
                mPreferencesEndPoint.getSharedPreferences();
                AccessPoint accessPoint =
                        new AccessPoint(context, mLog);
                String configuredSsid = null;
                if (configuredSsid != null && configuredSsid.equalsIgnoreCase(SSID)) {
                    return accessPoint;
                }
            }
        }
        return null;
    }

    /**
     * Picks the first scan result whose SSID matches ignoring case, and returns an AccessPoint
     * only when one was found. Any exception while reading or matching the scan results is
     * swallowed and yields null.
     */
    final AccessPoint findScanAccessPoint(final String SSID) {
        WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        ScanResult result = null;
        try {
            List<ScanResult> results = wifiManager.getScanResults();
            if (results != null && results.size() > 0) {
                for (ScanResult sr : results) {
                    if (SSID.equalsIgnoreCase(sr.SSID)) {
                        result = sr;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // no op
        }
        AccessPoint accessPoint = null;
        if (result != null) {
            getResources().getBoolean(R.bool.mct_access_point_use_type1);
            accessPoint = new AccessPoint(this.getApplicationContext(), mLog, (byte) 0);
        }
        return accessPoint;
    }

    /**
     * Static accessors for the target shared across instances of this screen.
     */
    public static void setSharedTarget(String target) {
        sharedTarget = target;
    }

    public static String getSharedTarget() {
        return sharedTarget;
    }

    /**
     * Stops the timeout and the preview before connecting; qrSurface must already exist, which
     * setupCamera ensures only after the camera is granted.
     */
    @Override
    protected final void initServiceConnection() {
        cancelTimeout();
        qrSurface.stopPreview();
    }
    /**
     * A retry is allowed when the scanned SSID matches the current network or when the last HTTP
     * probe succeeded.
     */
    @Override
    protected final boolean isRetryAllowed() {
        final boolean samenetwork;
        // if target 'lives' on current network, override and use the
        // scanned config to setup the connection
        String scannedSsid = null;
        if (qrCode != null && !TextUtils.isEmpty(scannedSsid)) {
            samenetwork = (scannedSsid.equalsIgnoreCase(
                    SsidGetter.getInstance().getSsid(getApplicationContext(), mLog)));
        } else {
            samenetwork = false;
        }
        return samenetwork || probeSucceeded;
    }

    /**
     * Broadcasts event code 8, clears the scanned text, drops the network state and shows a toast;
     * the dialog is raised only when the screen is not already busy. The OK button resets the
     * shared target, resumes scanning, restarts the timeout and clears the busy flag.
     */
    @Override
    protected final void showErrorMessage(String error_message) {
        String actionResultString = "QR Scan Issue";
        MctUpdateBroadcast.sendMctEventBroadcast(getApplicationContext(), 8, null, null, actionResultString);
        qrCodeText = null;
        onNetworkLost();
        Toast.makeText(this, error_message, Toast.LENGTH_SHORT).show();
        // only one error dialog while the screen is busy
        if (!isBusy()) {
            routeToNextScreen(true);
            setConnectionState(ConnectionState.IDLE);
            String title = getString(R.string.mct_connection_error_title);
            String message = error_message;
            CustomAlertDialog dialog =
                    DialogFactory.buildAlertDialog(new DialogDetails(this,
                            DialogDetails.MessageType.WARNING, title, message, null, null,
                            getString(R.string.mct_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setSharedTarget(null);
                            if (qrSurface != null) { // could be null if permission
                                // not granted
                                qrCode = null;
                                // Clearing qrCode before the preview restarts makes
                                // launchWifiOptions and isRetryAllowed treat the screen as not
                                // having scanned anything.
                                qrSurface.startPreview();
                            } else {
                                // Without a surface, setupCamera repeats its permission-gated
                                // lookup, so scanning can start if the camera was granted in the
                                // meantime.
                                setupCamera();
                            }
                            startTimeout();
                            routeToNextScreen(false);
                        }
                    }));
            // The dialog is tied to this activity and handed to the dialog factory to be shown on
            // the UI thread.
            dialog.setOwnerActivity(this);
            mDialogFactory.showDialogOnUiThread(this, dialog);
        }
    }

    /**
     * The result is forwarded to the permission manager first. For the camera request, a grant
     * sets up the camera and a refusal opens manual IP and port entry, since scanning is then
     * impossible.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        mPermissionManager.onPermissionsResult(requestCode, grantResults);
        if (requestCode == cameraRequestCode) {
            if (mPermissionManager.hasPermission(this, Manifest.permission.CAMERA)) {
                setupCamera();
            } else {
                launchActivity(ClientIpAndPortEntryActivity.class);
            }
        }
    }
}
