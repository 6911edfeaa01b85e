/*
 * Shows the details a peer needs to connect. If the launching intent carries both "ssid" and
 * "passphrase", onCreate fills the fields once. Otherwise the fields are filled each time
 * ConnectivityState reports a network type: the Wi-Fi SSID, or the hotspot SSID when the access
 * point is on, together with the local IP address and the transfer service's port. Connectivity
 * callbacks are received only between onStart and onStop.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState$Listener;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.minonia.wifidirect.WifiHotSpotManager;

import javax.inject.Inject;

public class ServerIpAndPortDisplayActivity extends ContentTransferBaseActivity implements ConnectivityState$Listener
{
    /**
     * Returned by isListening. It is true between onStart and onStop.
     */
    private boolean listening;

	@Inject
	ConnectivityState mConnectivityState;

    @Inject
    protected WifiHotSpotManager mHotSpotManager;

    @Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(R.string.cW);
        setContentView(R.layout.aJ);

        Intent ipData = getIntent();
        // Both extras must be present, or the fields keep their layout defaults until a network
        // callback fills them.
        if(ipData.hasExtra("ssid") && ipData.hasExtra("passphrase")) {

            String ssid = ipData.getStringExtra("ssid");
            String passphrase = ipData.getStringExtra("passphrase");
            TextView txtViewHeaderValue = (TextView) findViewById(R.id.nO);
            TextView txtViewSsidNetworkLabel = (TextView) findViewById(R.id.hj);
            TextView txtViewPortNumberLabel = (TextView) findViewById(R.id.kI);
            TextView txtViewIPAddressValue = (TextView) findViewById(R.id.hi);
            TextView txtViewPortNoValue = (TextView) findViewById(R.id.kJ);
            TextView txtViewHotSpotnameValue = (TextView) findViewById(R.id.qb);

            //Set label values
            txtViewHeaderValue.setText(getString(R.string.ym));
            txtViewSsidNetworkLabel.setText(getString(R.string.yo));
            txtViewPortNumberLabel.setText(getString(R.string.yn));

            txtViewHotSpotnameValue.setText(ssid);
            //Show network name and passphrase in the address and port fields
            txtViewIPAddressValue.setText(ssid);
            txtViewPortNoValue.setText(passphrase);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                finish();
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set before registering, so isListening already returns true when the listener is added.
        listening = true;
        mConnectivityState.startListening();
        mConnectivityState.registerListener(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        listening = false;
        // Unregisters before stopping, the reverse of the order in onStart.
        mConnectivityState.unregisterListener(this);
        mConnectivityState.stopListening();
    }

    @Override
    protected final Object getLogger() {
        // The logger is a plain tag string.
        return "MCT_ManualEntrySource";
    }

    @Override
    public boolean isListening() {
        return listening;
    }

    @Override
    public final void onNetworkLost() {
    }

    @Override
    public final void onNetworkTypeChanged(int networkType) {
        // A type of -1 is ignored, so the displayed values stay as they are.
        if(networkType != -1) {
            Intent ipData = getIntent();
            // The branch is empty because onCreate has already shown the hotspot extras, and the
            // screen keeps them.
            if(ipData.hasExtra("ssid") && ipData.hasExtra("passphrase"))
            {

            } else {

                TextView txtViewIPAddressValue = (TextView) findViewById(R.id.hi);
                TextView txtViewPortNoValue = (TextView) findViewById(R.id.kJ);
                TextView txtViewHotSpotnameValue = (TextView) findViewById(R.id.qb);


                String ssid = MobileContentTransferUtils.getWifiSsid(this);
                String ipAndPort = mMobileContentTransferUtils.getLocalIpAddress();

                // When the access point is on and has a configuration, its SSID replaces the Wi-Fi
                // SSID.
                if (mHotSpotManager.isWifiApEnabled()) {
                    if (null != mHotSpotManager.getWifiApConfiguration()) {
                        ssid = mHotSpotManager.getWifiApConfiguration().SSID;
                    }
                }

                // Used when transferService is null or getCount throws. For example, with no
                // service bound, the port field shows "9999".
                int serverPort = 9999;

                if(transferService != null) {

                    try {

                        serverPort = transferService.getCount();
                    } catch (Exception e) {
                        // keep the default port
                    }
                }
                txtViewIPAddressValue.setText(ipAndPort);
                txtViewPortNoValue.setText(String.valueOf(serverPort));
                txtViewHotSpotnameValue.setText(ssid);
            }
        }
    }
}
