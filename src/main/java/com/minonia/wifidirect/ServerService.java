/*
 * Runs a TCP handshake server on the IntentService worker thread. onHandleIntent reads the port,
 * peer id, SSID and a ResultReceiver from the intent extras, binds a listening socket and accepts
 * clients one at a time. Each client must send "mct_client_hello" and then one command line. A
 * p2pid or getitem command keeps the server listening for the next client, while a prepare command
 * answers "mct_server_ready" and ends the loop. Progress and error text reach the ResultReceiver
 * through signalActivity, and onDestroy closes the listening socket and clears the running flag.
 */
package com.minonia.wifidirect;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.minonia.mct.sdk.content.transfer.db.DB;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerService extends IntentService {

    /**
     * Set from the intent extras before any signalActivity call; every message and the final
     * completion notice go through it, with the port as result code.
     */
    private ResultReceiver resultReceiver;
    private int port;
    /**
     * Shared with onDestroy, which closes it to interrupt a blocked accept.
     */
    ServerSocket welcomeSocket = null;
    /**
     * Cleared only in onDestroy and checked before each accept.
     */
    private boolean running = true;
    private String p2pId = "";
    private String p2pSsid;

    public ServerService() {
        super("ServerService");
        Log.i("HandshakeServerService", "WIFIDIRECT: STARTING");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Extras are unboxed by cast, so a missing "port" extra throws here, before the try block.
        port = (int) intent.getExtras().get("port");
        p2pId = (String) intent.getExtras().get("p2pId");
        p2pSsid = (String) intent.getExtras().get("p2pSsid");

        resultReceiver = (ResultReceiver) intent.getExtras().get("serverResult");
        Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: Setting up Welcome Socket: port= " + port);
        Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: Setting up Welcome Socket: p2pId= " + p2pId);
        Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: Ssid: p2pSsid= " + p2pSsid);

        try {
            InputStream tcpInputStream;
            InputStreamReader tcpInputStreamReader;
            BufferedReader tcpBufferedReader;
            PrintWriter tcpPrintWriter;
            String tmpMsg = "";
            welcomeSocket = new ServerSocket();
            // Reuse must be enabled before bind to take effect; it lets the port be bound again
            // while an earlier connection lingers in TIME_WAIT.
            welcomeSocket.setReuseAddress(true);
            welcomeSocket.bind(new InetSocketAddress(port));
            // Turns false only after a prepare command; the other accepted commands leave it true,
            // so the next client is accepted.
            boolean stillWait = true;
            while (running && stillWait) {
                Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: Wait on Welcome Socket for a connection");
                // Blocks until a client connects; closing welcomeSocket from onDestroy makes this
                // throw, and the outer catch reports it.
                Socket connectionSocket = welcomeSocket.accept();
                try {
                Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: TCP Connection Established: " + connectionSocket.toString() + " Starting handshake");
                String msg = "TCP Connection Established: " + connectionSocket.toString() + " Starting file transfer";

                // Sent before any handshake data is read, so the receiver learns of the connection
                // even if the handshake then fails.
                signalActivity(msg);

                // Get TCP input and output streams
                tcpInputStream = connectionSocket.getInputStream();
                tcpInputStreamReader = new InputStreamReader(tcpInputStream);
                tcpBufferedReader = new BufferedReader(tcpInputStreamReader);
                // Auto-flush is on, so each println reaches the client at once while the server
                // waits for the next line.
                tcpPrintWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(connectionSocket.getOutputStream())), true);

                tmpMsg = "";
                // Do protocol/handshake
                Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: Handshake begin, wait for hello");
                tmpMsg = tcpBufferedReader.readLine();
                if (tmpMsg.equals("mct_client_hello")) {

                    Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: Handshake progress: hello received: " + tmpMsg);

                    tmpMsg = "mct_server_hello";
                    Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: Handshake progress, sending hello response: " + tmpMsg);
                    tcpPrintWriter.println(tmpMsg);

                    Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: Handshake begin, wait for command");
                    String command = tcpBufferedReader.readLine();
                    if (command.equals("mct_client_p2pid")) {

                        Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: Handshake progress: p2pid command received: " + command);

                        // Example: with p2pId "abc" the client receives the line
                        // "mct_server_p2pid=abc".
                        tmpMsg = "mct_server_p2pid=" + p2pId;
                        Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: Handshake progress, sending p2pid response: " + tmpMsg);
                        tcpPrintWriter.println(tmpMsg);

                        DB db = new DB(getApplicationContext());
                    } else if (command.contains("mct_client_getitem=")) {
                        Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: Handshake progress: getitem command received: " + command);

                        // Takes the text after the last '=', so "mct_client_getitem=a=b" yields
                        // "b".
                        int lastIndexOf = command.lastIndexOf("=");
                        String nativeId = command.substring(lastIndexOf + 1);

                        DB db = new DB(getApplicationContext());
                        Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: Handshake progress, sending getitem response: " + nativeId);
                    } else if (command.equals("mct_client_prepare")) {
                        // Ends the accept loop after this connection; the welcome socket is then
                        // closed.
                        stillWait = false;
                        Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: Handshake progress: prepare received: " + command);
                        Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: Handshake progress, PREPARING");
                        getSystemService(Context.WIFI_SERVICE);
                        Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: Handshake progress, sending prepare response: mct_server_ready");
                        tcpPrintWriter.println("mct_server_ready");
                    } else {
                        Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: Throwing Invalid protocol message command!");
                        // Any protocol error ends the whole service rather than just this
                        // connection. The finally below still closes the connection socket.
                        throw new IOException("Invalid protocol message command");
                    }
                } else {
                    Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: Throwing Invalid protocol message hello!");
                    throw new IOException("Invalid protocol message hello");
                }

                Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: Handshake complete");

                tcpBufferedReader.close();
                tcpInputStreamReader.close();
                tcpInputStream.close();
                tcpPrintWriter.close();
                } finally {
                    // Runs after a normal handshake and after a thrown protocol error alike, so
                    // each accepted socket is closed.
                    connectionSocket.close();
                }
            }
            Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: Done with Welcome Socket");
            welcomeSocket.close();
        } catch (IOException e) {
            // Any error ends the service; its message goes to the receiver and control falls
            // through to the completion notice.
            signalActivity(e.getMessage());
        } catch (Exception e) {
            signalActivity(e.getMessage());
        }
        Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: Ending Handshake Server Service");
        // A null bundle sets this completion notice apart from signalActivity messages, which
        // carry a "message" string.
        resultReceiver.send(port, null);
    }

    /**
     * Wraps msg under the "message" key and sends it with the port as result code, so a receiver
     * can tell which server spoke.
     */
    private void signalActivity(String msg) {
        final Bundle bundle = new Bundle();
        bundle.putString("message", msg);
        Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: Signaling activity: " + bundle.getString("message"));
        resultReceiver.send(port, bundle);
    }

    @Override
    public void onDestroy() {
        Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: onDestroy");
        try {
            // Closing here unblocks a pending accept in onHandleIntent, which then throws.
            if (!welcomeSocket.isClosed()) {
                Log.i("HandshakeServerService", "P2P-FLOW-SOURCE: WIFIDIRECT: Done with Welcome Socket");
                welcomeSocket.close();
            }
        } catch (IOException e) {
            signalActivity(e.getMessage());
        }
        // Keeps the loop from accepting again once the current wait ends.
        running = false;
        stopSelf();
    }
}
