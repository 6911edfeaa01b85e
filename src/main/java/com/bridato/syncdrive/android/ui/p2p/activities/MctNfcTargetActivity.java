/*
 * Receiving-side screen, reached through an NDEF-discovered intent. onResume reads the first
 * record of the first NDEF message, then schedules content retrieval six seconds later on
 * retrievalHandler. onPause cancels any pending run. retrievalStarted is set once that run
 * executes, and it stops later resumes from scheduling again. createContentProgress starts
 * retrieval with null and -1 arguments, and the remaining base-class hooks are left empty. The
 * buttons open manual IP-and-port entry or the Wi-Fi options.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.p2p.utilities.QRCode;

public class MctNfcTargetActivity extends MctContentRetrievingAbstractActivity implements View.OnClickListener{
    static final String LOG_TAG = MctNfcTargetActivity.class.getSimpleName();
    QRCode qrCode;
    /**
     * Created on the thread that builds the activity, so the delayed runnable runs on that same
     * thread.
     */
    private final Handler retrievalHandler = new Handler();
    /**
     * Set only inside the delayed runnable. Until it runs, each resume schedules a new run, and
     * onPause removes the old one, so at most one run is pending.
     */
    private boolean retrievalStarted;

    public MctNfcTargetActivity() {
    }

    @Override
    protected final Object getLogger() {
        return "MCT_NFC_TARGET";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.mct_nfc_target);
        setActionBarTitle(R.string.mct_nfc_title);
        findViewById(R.id.ip_and_port_button).setOnClickListener(this);
        findViewById(R.id.wifi_options_button).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            ret = true;
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }

    @Override
    protected void onResume(){
        super.onResume();
        if (retrievalStarted) {
            return;
        }
        Intent intent = getIntent();
        // Runs on every resume until retrieval has started. Only the first record of the
        // first NDEF message is read. Any other launch action just shows a toast.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            final Parcelable[] ndefMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            // Expects the intent to carry at least one message with at least one record; a missing
            // extra or an empty record array makes this array access throw.
            NdefMessage nfcMessage = (NdefMessage)ndefMessages[0];
            // Decoded with the platform default charset, matching the getBytes() call on the
            // sending side.
            String clientCode = new String(nfcMessage.getRecords()[0].getPayload());

            // Set the QR code
            qrCode = new QRCode((byte) 0);
            // The 6000 ms delay starts over on every resume. Pausing before it fires cancels it
            // through onPause, and the next resume schedules a fresh six seconds.
            retrievalHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retrievalStarted = true;
                    Object[] args = new Object[2];
                    args[0] = null;
                    args[1] = -1;
                    createContentProgress();
                }
            }, 6000L);
        } else {
            Toast.makeText(this, getString(R.string.mct_nfc_no_message),
                Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        // Passing null removes every pending callback and message on this handler, including the
        // scheduled retrieval.
        retrievalHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected final void initServiceConnection() {
    }

    @Override
    protected final void createContentProgress() {
        // The only path into retrieval on this screen; it is called from the delayed runnable.
        startContentRetrieval(null, -1, null, null);
    }

    @Override
    protected final void processWifiScan(String ssid) {
    }

    /** No network is named in the Wi-Fi warning, as on the PIN entry screen. */
    @Override
    protected final String launchWifiOptions() {
        return "";
    }

    @Override
    protected final void showErrorMessage(String networkType) {
    }

    @Override
    public final void onNetworkTypeChanged(int type) {
    }

    @Override
    public final void onNetworkLost() {
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.ip_and_port_button){
            launchActivity(ClientIpAndPortEntryActivity.class);
        }else if(view.getId() == R.id.wifi_options_button){
            launchActivity(MctWiFiOptionsActivity.class);
        }
    }
}
