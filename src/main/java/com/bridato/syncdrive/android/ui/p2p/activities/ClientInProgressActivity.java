/*
 * Runs the target side's transfer-progress screen on top of
 * AbstractTargetTransferInProgressActivity by overriding its hooks. injectComponents sets the
 * layout and unit label. refreshState shows a one-time warning toast and dialog, and that dialog's
 * button starts the background task and then picks the next screen from boolean resources and the
 * current Wi-Fi state. The stop and close hooks raise warning dialogs; the close dialog dismisses
 * itself after ten seconds. Completion and stop each open a different summary screen. The only
 * state this class adds is the warningShown flag.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractTargetTransferInProgressActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;

import javax.inject.Inject;

public class ClientInProgressActivity extends AbstractTargetTransferInProgressActivity
{
    /**
     * Read only inside the warning dialog's button handler, to get the current connection info.
     */
    @Inject
    WifiManager mWifiManager;

    /**
     * Checked before the SSID from mWifiManager is trusted.
     */
    @Inject
    WifiStatusProvider mWifiStatusProvider;

    /**
     * Set before the dialog is built, so later refreshState calls return at once and never stack a
     * second warning dialog.
     */
    private boolean warningShown = false;

    @Override
    protected final void injectComponents()
    {
        setContentView(R.layout.aB);
        // Passing true selects the in-transfer action bar title in setTransferUiVisible.
        setTransferUiVisible(true);
        transferUnit = getString(R.string.lX);
    }

    @Override
    protected final void refreshState()
    {
        // The toast and the dialog appear once per activity instance, however often the state is
        // refreshed.
        if (!warningShown)
        {
            warningShown = true;
            String message = getResources().getString(R.string.lv);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            String heading = getString(R.string.lx);
            CustomAlertDialog builder = DialogFactory.buildAlertDialog(new DialogDetails(this,
                    MessageType.WARNING, heading, message, null, null, getString(R.string.oc),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            // The background task starts before any routing, so it runs even when
                            // no later branch launches a screen.
                            startBackgroundTask();
                            // Below Gingerbread, and when both R.bool.an and R.bool.af are false,
                            // only the background task is started.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                            {
                                // The resource flags are tested in order; R.bool.an wins over
                                // R.bool.af.
                                if (getResources().getBoolean(R.bool.an))
                                {
                                    launchActivity(MctNfcTargetActivity.class);
                                }
                                else
                                {
                                    if (getResources().getBoolean(R.bool.af))
                                    {
                                        if (getResources().getBoolean(R.bool.as))
                                        {
                                            String ssid = null;
                                            WifiInfo info = mWifiManager.getConnectionInfo();
                                            // guard against missing connection info or SSID
                                            boolean hasWifiIpAddress = mWifiStatusProvider.hasWifiIpAddress();
                                            // The SSID is kept only when all three checks pass.
                                            // With a Wi-Fi IP address, non-null info and a
                                            // non-null SSID, the Wi-Fi Direct QR screen opens;
                                            // otherwise the Wi-Fi options screen opens.
                                            if (hasWifiIpAddress && info != null && info.getSSID() != null)
                                            {
                                                ssid = info.getSSID();
                                            }
                                            if (ssid != null)
                                            {
                                                launchActivity(MCTQRCodeScanningWifiDirect.class);
                                            }
                                            else
                                            {
                                                // The options screen receives a ready-made intent
                                                // under "next_button_intent", so it can continue to
                                                // QR scanning afterwards.
                                                Intent mctWiFiOptionsIntent = new Intent(getApplicationContext(),
                                                        MctWiFiOptionsActivity.class);
                                                mctWiFiOptionsIntent.putExtra("next_button_intent",
                                                        createIntent(MCTQRCodeScanning.class));
                                                startActivity(mctWiFiOptionsIntent);
                                            }
                                        }
                                        else
                                        {
                                            // With R.bool.as false, the SSID check is skipped and
                                            // the options screen is always the route.
                                            Intent mctWiFiOptionsIntent = new Intent(getApplicationContext(),
                                                    MctWiFiOptionsActivity.class);
                                            mctWiFiOptionsIntent.putExtra("next_button_intent",
                                                    createIntent(MCTQRCodeScanning.class));
                                            startActivity(mctWiFiOptionsIntent);
                                        }
                                    }
                                }

                            }
                        }
                    }));
            // The dialog is shown through the factory's UI-thread helper rather than with show().
            builder.setOwnerActivity(this);
            mDialogFactory.showDialogOnUiThread(this, builder);
        }
    }

    @Override
    protected final void setTransferUiVisible(boolean isInTransfer)
    {
        // Maps the transfer state to one of two action bar titles.
        if (isInTransfer)
        {
            setActionBarTitle(R.string.mw);
        }
        else
        {
            setActionBarTitle(R.string.mv);
        }
    }

    @Override
    protected final int[] getProgressStringIds()
    {
        // Two progress string ids, both handed to the base class.
        return new int[] { R.string.kJ, R.string.kK };
    }

    @Override
    protected final void onStopClicked()
    {
        // Confirming the stop shows a toast and then calls stopAppDownload; onDownloadStopped
        // later opens the stopped summary.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Toast.makeText(ClientInProgressActivity.this, getString(R.string.kI), Toast.LENGTH_SHORT)
                        .show();
                stopAppDownload();
            }
        };
        CustomAlertDialog builder = DialogFactory.buildAlertDialog(new DialogDetails(this,
                MessageType.WARNING, getString(R.string.kG), getString(R.string.kH),
                getString(R.string.ck), null, getString(R.string.oc), listener));
        builder.setOwnerActivity(this);
        // Shown directly with show(), unlike the refreshState dialog.
        builder.show();
    }

    @Override
    protected final void releaseResources()
    {
        // Releasing resources here means leaving for the normal transfer summary.
        launchActivity(ClientTransferSummaryActivity.class);
    }

    @Override
    protected final void onDownloadStopped()
    {
        launchActivity(ClientTransferStoppedSummaryActivity.class);
    }

    @Override
    protected final Object getLogger()
    {
        return "MCT_TransferProgressTarget";
    }

    @Override
    protected final void onCloseClicked()
    {
        // The dialog has one button label and no click listener, so the button or the timer below
        // closes it.
        final CustomAlertDialog builder = DialogFactory.buildAlertDialog(new DialogDetails(this,
                MessageType.WARNING, getString(R.string.ln), getString(R.string.lr),
                getString(R.string.oc), null));
        builder.setOwnerActivity(this);
        builder.show();
        // The Handler is bound to the looper of the calling thread; the runnable closes the dialog
        // if it is still open.
        final Handler handler = new Handler();
        final Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                // The isShowing check keeps a dialog the user already closed from being dismissed
                // a second time.
                if (builder.isShowing())
                {
                    builder.dismiss();
                }
            }
        };

        // Any dismissal, by the user or by the runnable, removes the pending runnable so it cannot
        // fire later.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                handler.removeCallbacks(r);
            }
        });

        // The delay is 10000 ms, so an untouched dialog closes after ten seconds.
        handler.postDelayed(r, 10000);
    }

}
