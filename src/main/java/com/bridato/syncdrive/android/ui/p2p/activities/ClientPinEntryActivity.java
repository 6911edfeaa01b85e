/*
 * Lets the target user enter an access PIN and submits it to the transfer service. Pressing Enter
 * stores the PIN, shows progress, and registers a status receiver that clears requestPending. A
 * worker thread then calls setLabel and isReady. If the service is ready, createContentProgress
 * starts content retrieval with the padded PIN. Otherwise the code reports a failure or a warning,
 * depending on whether the status broadcast has already cleared the flag. showErrorMessage
 * broadcasts an event and shows a dialog that finishes the activity. pin and requestPending are
 * shared between the UI thread and the worker.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MctUpdateBroadcast;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;

import java.util.concurrent.atomic.AtomicBoolean;

public class ClientPinEntryActivity extends MctContentRetrievingAbstractActivity implements View.OnKeyListener
{
    /**
     * Set on the UI thread and read on the worker thread, hence the atomic type.
     */
    final AtomicBoolean requestPending = new AtomicBoolean(false);

    /**
     * Holds the last PIN entered; the worker reads it through createContentProgress.
     */
    String pin = null;

    /**
     * Registered on the first Enter press and cleared by unregisterPinReceiver.
     */
    private BroadcastReceiver pinReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.az);

        this.setActionBarTitle(R.string.cY);

        ((EditText) findViewById(R.id.ks)).setOnKeyListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Records a screen visit each time the activity resumes.
        visitScreen("TargetAccessCodeView");
    }

    @Override
    protected final void initServiceConnection()
    {
    }

    @Override
    protected final void createContentProgress()
    {
        // Logs scoring event 5, then starts retrieval with the PIN passed through padWithZeros.
        // This runs on the worker thread that called it.
        mFeedbackManager.handleScoringEvent(5);
        startContentRetrieval(null, 0, MobileContentTransferUtils.padWithZeros(pin, false), getCompatibilityVersion());
    }

    @Override
    protected final void processWifiScan(String origin)
    {
        // The origin text is shown only as a short toast.
        Toast.makeText(this, origin, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected final String launchWifiOptions()
    {
        return "";
    }

    @Override
    protected final Object getLogger()
    {
        return "MCT_PinEntryTarget";
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Only an Enter key-down is handled and consumed; every other key returns false so the
        // field processes it.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
        {
            pin = ((EditText) v).getText().toString();

            showProgressDialog(R.string.kF);

            // The receiver is reused on later presses until unregisterPinReceiver sets it back to
            // null.
            if (pinReceiver == null)
            {
                pinReceiver = new BroadcastReceiver()
                {

                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        // Any broadcast with this action clears the flag; the intent's extras are
                        // never read.
                        requestPending.set(false);
                    }
                };
                registerReceiver(pinReceiver, new IntentFilter("com.minonia.p2p.ACTION_RETURN_REQUEST_STATUS"));
            }

            // Set before the worker starts, so the worker sees a pending request unless the status
            // broadcast arrives first.
            requestPending.set(true);
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The pin was refused, or the service could not be reached.
                    final Runnable failed = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dismissProgressDialog();
                            showErrorMessage(getString(R.string.lu));
                            unregisterPinReceiver();
                        }
                    };
                    try
                    {
                        // Sends the PIN with 10000 as the first argument, then asks the service
                        // whether it is ready.
                        transferService.setLabel(10000, pin);
                        if (transferService.isReady())
                        {
                            createContentProgress();
                        }
                        else if (!requestPending.get())
                        {
                            // The flag is already cleared, so the status broadcast has arrived.
                            // Both scoring events are logged and the failure path runs, which also
                            // unregisters the receiver.
                            mFeedbackManager.handleScoringEvent(4);
                            mFeedbackManager.handleScoringEvent(12);
                            runOnUiThread(failed);
                        }
                        else
                        {
                            // The flag is still set, so no status has arrived yet. Progress is
                            // dismissed and a warning is shown, while the receiver stays
                            // registered.
                            mFeedbackManager.handleScoringEvent(4);
                            mFeedbackManager.handleScoringEvent(12);
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    dismissProgressDialog();
                                    showWarning(getString(R.string.kP));
                                }
                            });
                        }
                    }
                    catch (RemoteException e)
                    {
                        // A remote failure takes the same failure path as a refused PIN.
                        runOnUiThread(failed);
                    }
                }
            }).start();
            return true;
        }

        return false;
    }

    final void unregisterPinReceiver()
    {
        // The null check makes repeated calls harmless; nulling the field lets the next Enter
        // press register a fresh receiver.
        if (pinReceiver != null)
        {
            unregisterReceiverSafely(pinReceiver);
            pinReceiver = null;
        }
    }

    @Override
    public void onDestroy()
    {
        // Unregisters before the base class tears down the activity.
        unregisterPinReceiver();
        super.onDestroy();
    }

    @Override
    public final void onWifiNotAvailable()
    {
        handleWifiNotAvailable();
    }

    @Override
    public final void onNetworkTypeChanged(int networkType)
    {
    }

    @Override
    protected final void showErrorMessage(String message)
    {
        // Sends MCT event 8 labelled "Manual PIN Issue", then dismisses progress, shows a toast
        // and resets the connection state to IDLE.
        MctUpdateBroadcast.sendMctEventBroadcast(getApplicationContext(), 8, null, null,
                "Manual PIN Issue");
        dismissProgressDialog();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        setConnectionState(ConnectionState.IDLE);
        String heading = getString(R.string.lx);
        CustomAlertDialog builder = DialogFactory.buildAlertDialog(new DialogDetails(this, MessageType.WARNING,
                heading, message, null, null, getString(R.string.oc), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // Confirming the error closes this screen.
                        finish();
                    }
                }));

        builder.setOwnerActivity(this);
        mDialogFactory.showDialogOnUiThread(this, builder);
    }

}
