/*
 * Performs a two-step line-based handshake with the Wi-Fi Direct group owner once a P2P connection
 * exists, then starts content retrieval against it. onPreExecute stops the owner's fallback timer
 * before any network work begins. performHandshake connects to the group owner address on the
 * owner's port, exchanges hello and prepare/ready lines, marks the owner connected, records the
 * owner IP and probes it. The outcome travels back as a string, and onPostExecute chooses between
 * the group owner IP, a null IP when a QR code is present, or only a log line.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class MCTQRCodeScanningWifiDirect$wifiDirectHandshakeAsyncTask extends AsyncTask<Void, Void, String> {
    final MCTQRCodeScanningWifiDirect owner;

    public MCTQRCodeScanningWifiDirect$wifiDirectHandshakeAsyncTask(MCTQRCodeScanningWifiDirect c) {
        owner = c;
        owner.mLog.d("wifiDirectHandshakeAsyncTask Constructor" );
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Cancels the owner's fallback timer, when one exists, on the main thread before the
        // background handshake begins.
        if(owner.fallbackTimer != null) {
            owner.mLog.d("Cancel timeout fallback");
            owner.fallbackTimer.cancel();
        }
    }

    private String performHandshake() {
        InetAddress groupOwner = owner.groupInfo.groupOwnerAddress;
        Socket socket = null;
        try {
            // A null groupOwnerAddress throws NullPointerException on this line, which the generic
            // catch reports as a plain handshake failure.
            owner.mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Handshake Attempt to IP Address: " + groupOwner.toString());
            socket = new Socket(groupOwner, owner.port);
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            PrintWriter printWriter = new PrintWriter(bufferedWriter, true);
            InputStream inputStream = socket.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String hello1 = "mct_client_hello";
            owner.mLog.d(hello1);
            printWriter.println(hello1);
            String response1 = bufferedReader.readLine();
            // readLine returns null if the server closes early; calling equals on null throws
            // NullPointerException, so that case ends in the generic catch rather than the IO one.
            if (response1.equals("mct_server_hello")) {
                owner.mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Handshake progress: hello received: " + response1);
            } else {
                owner.mLog.d("Invalid protocol message hello");
                throw new IOException("Invalid protocol message hello");
            }
            String hello2 = "mct_client_prepare";
            owner.mLog.d(hello2);
            printWriter.println(hello2);
            String response2 = bufferedReader.readLine();
            if (response2.equals("mct_server_ready")) {
                owner.mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Handshake progress: ready received: " + response2);
            } else {
                owner.mLog.d("Invalid protocol message ready");
                throw new IOException("Invalid protocol message ready");
            }
            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
            printWriter.close();
            socket.close();
            owner.mLog.d("Wifi Direct Handshake Complete!");
            // connected and groupOwnerIp are set before the reachability probe, so they stay set
            // even when the probe below reports the host unreachable.
            owner.connected = true;
            owner.groupOwnerIp = groupOwner.getHostAddress();

            if(owner.probeHost(owner.groupOwnerIp, -1)) {
                owner.mLog.d("IP Address reacheable!");
            } else {
                owner.mLog.d("Server Handshake Failure : Not Reachable");
                return "Server Handshake Failure : Not Reachable";
            }

        } catch (IOException iOEx) {
            owner.mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Server Handshake IO Failure " + iOEx.toString());
            return "Server Handshake IO Failure " + iOEx.toString();
        } catch (Exception ex) {
            owner.mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Server Handshake Failure " + ex.toString());
            return "Server Handshake Failure " + ex.toString();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        owner.mLog.d("Server Handshake Success");
        return "Server Handshake Success";
    }

    @Override
    protected String doInBackground(Void... params) {
        return performHandshake();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        owner.mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Server Handshake result= " + result);

        // On success the recorded group owner IP is used; on any failure with a QR code present,
        // content retrieval is started with a null IP, and with no QR code nothing is started.
        if (result.contains("Success")) {
            owner.mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Using Wifi Direct IP " + owner.groupOwnerIp);
            owner.startContentRetrieval(owner.groupOwnerIp, -1, null, null);
        } else if(owner.qrCode != null) {
            String IP = null;
            owner.mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Using Original Wifi IP " + IP);
            owner.startContentRetrieval(IP, -1, null, null);
        } else if(owner.qrCode == null) {
            owner.mLog.d("QRCode parameters is invalid");
        }
    }
}
