/*
 * Sending-side screen that gives a nearby device a connection payload over an NFC push. onCreate
 * registers the activity as the NDEF push callback when an adapter exists, and the platform then
 * calls createNdefMessage when a push starts. That message wraps the text from buildNdefPayload in
 * one text/plain MIME record. buildQrCodeText looks up a local IPv4 address, resets
 * transferService and sets it up with one "p2p" item and a deadline, then returns the text of a
 * new QRCode. Two buttons open the IP-and-port display screen and the Wi-Fi options screen.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.minonia.p2p.utilities.QRCode;
import com.minonia.p2p.utilities.QRCode$Os;
import com.minonia.p2p.utilities.Version;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.http.conn.util.InetAddressUtils;

@SuppressLint("NewApi")
public class MctNfcSourceActivity extends ContentTransferBaseActivity implements
                NfcAdapter.CreateNdefMessageCallback, View.OnClickListener {
        /**
         * Injected dependency; buildQrCodeText uses it only when initServiceConnection found no
         * usable address.
         */
        @Inject
        MobileContentTransferUtils mobileContentTransferUtils;

        /**
         * Tag for the Log.e calls made when building the payload or setting up the transfer
         * service fails.
         */
        private static final String LOG_TAG = MctNfcSourceActivity.class.getSimpleName();

        public MctNfcSourceActivity() {
        }

        @Override
        protected final Object getLogger() {
                return "MCT_NFC_SOURCE";
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                setContentView(R.layout.mct_nfc_source);
                setActionBarTitle(R.string.mct_nfc_title);
                findViewById(R.id.ip_and_port_button).setOnClickListener(this);
                findViewById(R.id.wifi_options_button).setOnClickListener(this);
                // getDefaultAdapter returns null on a device without NFC. Both button listeners
                // are already set above, so the manual connection options still work after the
                // early return.
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
                if (nfcAdapter == null) {
                        Toast.makeText(this, getString(R.string.mct_nfc_not_available),
                                        Toast.LENGTH_LONG).show();
                        return;
                }
                // A disabled adapter only produces a warning toast; the push callback is still
                // registered below.
                if (!nfcAdapter.isEnabled()) {
                        Toast.makeText(this, getString(R.string.mct_nfc_disabled),
                                        Toast.LENGTH_LONG).show();
                }
                // From here on the platform calls createNdefMessage on this activity each time it
                // is about to push to another device.
                nfcAdapter.setNdefPushMessageCallback(this, this);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                boolean ret;
                switch (item.getItemId()) {
                // The Up arrow enabled in onCreate closes this screen rather than going to a
                // parent.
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
        public NdefMessage createNdefMessage(NfcEvent event) {
                // The payload is the QR text turned into bytes with the platform default charset.
                // The target screen decodes it with new String(bytes), which also uses the default
                // charset. When building fails, an empty payload is still sent in a single record.
                NdefRecord nfcRecord = NdefRecord.createMime("text/plain", buildNdefPayload().getBytes());
                return new NdefMessage(new NdefRecord[] {nfcRecord });
        }

        /**
         * Any RemoteException from buildQrCodeText is logged and swallowed, so createNdefMessage
         * always gets a string, which is empty on failure.
         */
        private String buildNdefPayload() {
                StringBuilder builder = new StringBuilder();
                try {
                        String qrCodeUri = buildQrCodeText();
                        builder.append(qrCodeUri);
                } catch (RemoteException e) {
                        Log.e(LOG_TAG, "Could not build NFC payload", e);
                }
                return builder.toString();
        }

        private String initServiceConnection() {
                try {
                        List<NetworkInterface> interfaces = Collections
                                        .list(NetworkInterface.getNetworkInterfaces());
                        for (NetworkInterface intf : interfaces) {
                                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                                for (InetAddress addr : addrs) {
                                        if (!addr.isLoopbackAddress()) {
                                                // Upper-casing only changes hex letters in IPv6
                                                // text; IPv4 dotted digits pass through unchanged,
                                                // and IPv6 text then fails the isIPv4Address test.
                                                final String ipStr = addr.getHostAddress().toUpperCase();
                                                final boolean hasP2PIP = ipStr.contains("192.168.49.");
                                                if (InetAddressUtils.isIPv4Address(ipStr) && !hasP2PIP) {
                                                        Object[] objects = new Object[1];
                                                        objects[0] = ipStr;
                                                        return ipStr;
                                                }
                                        }
                                }
                        }
                } catch (Exception e) {
                }
                return "";
        }

        private String buildQrCodeText() throws RemoteException {
                String ip = initServiceConnection();

                String sessionId = "";
                // With no address found, the utilities are asked to ensure a network connection
                // before the transfer service is set up.
                if (ip == null || ip.isEmpty()) {
                        mobileContentTransferUtils.ensureNetworkConnection();
                }

                // The order matters: reset clears the service first, then the single "p2p" item is
                // added, then the deadline is set. Any exception in these steps is logged and
                // makes the method return "", so the pushed payload is empty.
                try {
                        transferService.reset();
                        transferService.addItem(
                                        "p2p",
                                        "",
                                        0,
                                        getResources().getBoolean(
                                                        R.bool.mct_p2p_server_option));
                        // mct_timeout_seconds is turned into milliseconds; for example, 120
                        // becomes 120000.
                        transferService.setDeadline(TimeUnit.SECONDS.toMillis(getResources().getInteger(R.integer.mct_timeout_seconds)));
                } catch (Exception e) {
                        Log.e(LOG_TAG, "Transfer service setup failed", e);
                        return "";
                }

                // Create the sessionID
                sessionId = UUID.randomUUID().toString().substring(0, 16);

                getCompatibilityVersion();
                new Version((byte) 0).toString();
                getWifiSsid();
                QRCode$Os os = QRCode$Os.android;
                QRCode qrCodeTmp = new QRCode();
                // The text after the last comma of the QR string becomes the session id. For
                // example, "a,b,XYZ" gives "XYZ". If there is no comma, or the only comma is at
                // index 0, the UUID-based id stays.
                int idPos =  qrCodeTmp.toString().lastIndexOf(",");
                if (idPos > 0) {
                    sessionId = qrCodeTmp.toString().substring(idPos + 1);
                }

                // Called with whichever session id was chosen above, after the service was set up.
                transferService.dropItem(sessionId);

                // This string is what createNdefMessage pushes to the other device.
                return qrCodeTmp.toString();
        }

        @Override
        public void onClick(View view) {
                // Dispatches on the clicked view's id; clicks from any other view are ignored.
                if (view.getId() == R.id.ip_and_port_button) {
                        Intent intent = new Intent(this, ServerIpAndPortDisplayActivity.class);
                        startActivity(intent);
                } else if (view.getId() == R.id.wifi_options_button) {
                        launchActivity(MctWiFiOptionsActivity.class);
                }
        }
}
