/*
 * Fetches the source device's P2P ID over a short line-based TCP exchange on a background thread
 * and hands it to the owning activity. requestP2pId runs in doInBackground: it sends a client
 * hello, requires the server hello, asks for the ID and stores whatever follows the last '=' of
 * the reply through setConnectionTarget. It reports the outcome as a result string instead of
 * throwing. onPostExecute on the main thread checks whether that string contains "Success": on
 * success it moves on to isConnectedToRouter's peer search, and on failure it sets the target to
 * an empty name.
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

public class MCTQRCodeScanningWifiDirect$wifiDirectGetP2pIdAsyncTask extends AsyncTask<Void, Void, String> {
    /**
     * Activity that supplies the logger, port and connection-target setter; the task calls back
     * into it from both the background and the main thread.
     */
    final MCTQRCodeScanningWifiDirect owner;

    public MCTQRCodeScanningWifiDirect$wifiDirectGetP2pIdAsyncTask(MCTQRCodeScanningWifiDirect c) {
        owner = c;
        owner.mLog.d("wifiDirectGetP2pIdAsyncTask Constructor");
    }

    private String requestP2pId() {
        try {
            InetAddress targetAddress = InetAddress.getByName(null);

            owner.mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Retrieve P2P ID Attempt to " + null);
            owner.mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Retrieve P2P ID Attempt to " + targetAddress.toString());
            Socket socket = new Socket(targetAddress, owner.port);
            try {
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            // Autoflush is on, so each println reaches the server before the following readLine
            // blocks waiting for its answer.
            PrintWriter printWriter = new PrintWriter(bufferedWriter, true);
            InputStream inputStream = socket.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String hello1 = "mct_client_hello";
            owner.mLog.d(hello1);
            printWriter.println(hello1);
            // readLine returns null if the server closes early. A null reply is treated as an
            // invalid protocol message.
            String response1 = bufferedReader.readLine();
            if ("mct_server_hello".equals(response1)) {
                owner.mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Retrieve P2P ID progress: hello received: " + response1);
            } else {
                owner.mLog.d("Invalid protocol message hello");
                throw new IOException("Invalid protocol message hello");
            }
            String hello2 = "mct_client_p2pid";
            owner.mLog.d(hello2);
            printWriter.println(hello2);
            String response2 = bufferedReader.readLine();
            // The null check keeps a closed stream from throwing here, and the reply only has to
            // contain the marker; for example "mct_server_p2pid=DIRECT-ab" yields "DIRECT-ab",
            // while "mct_server_p2pid=x=y" yields "y" because the last '=' is used.
            if (response2 != null && response2.contains("mct_server_p2pid=")) {
                owner.mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Retrieve P2P ID progress: p2pid received: " + response2);
                int indexOfEquals = response2.lastIndexOf("=");
                String networkName = response2.substring(indexOfEquals+1);
                owner.setConnectionTarget(networkName);
            } else {
                owner.mLog.d("Invalid protocol message p2pid");
                throw new IOException("Invalid protocol message p2pid");
            }
            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
            printWriter.close();
            } finally {
                socket.close();
            }
        } catch (IOException iOEx) {
            owner.mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Retrieve P2P ID IO Failure " + iOEx.toString());
            owner.startTimeout();
            return "Server P2P ID IO Failure " + iOEx.toString();
        } catch (Exception ex) {
            owner.mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Retrieve P2P ID Failure " + ex.toString());
            return "Server P2P ID Failure " + ex.toString();
        }

        owner.mLog.d("Server P2P ID Success");
        return "Server P2P ID Success";
    }

    @Override
    protected String doInBackground(Void... params) {
        return requestP2pId();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        owner.mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Server P2P ID result= " + result);

        // Runs on the main thread after the background call; the returned text is the only channel
        // for the outcome.
        if (result.contains("Success")) {
            owner.mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Using Source device P2P ID " + owner.getCurrentSsid());
            owner.isConnectedToRouter();
        } else {
            String networkName = "";
            owner.setConnectionTarget(networkName);
        }
    }
}
