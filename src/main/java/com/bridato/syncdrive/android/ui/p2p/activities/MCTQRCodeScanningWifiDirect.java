/*
 * Drives the Wi-Fi Direct side of QR-code pairing: it finds the source device among nearby P2P
 * peers by its expected P2P ID, connects to it and hands off to the handshake task. onCreate
 * registers a broadcast receiver for P2P and Wi-Fi state changes that is given this activity. The
 * expected ID comes from getCurrentSsid, which starts the ID-fetch task when none is known.
 * setupCamera and isConnectedToRouter request the peer list, analyzePeerList picks the matching
 * peer and calls connect, and onConnectionEstablished starts the handshake. Flags such as
 * connectAttempted, handshakeStarted and connected, the last set by the handshake task, guard the
 * stages against repeats.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.RemoteException;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.wifidirect.WiFiClientBroadcastReceiver;
import com.bridato.syncdrive.android.ui.util.MctConnectionHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCTQRCodeScanningWifiDirect extends MCTQRCodeScanning {
    private WifiP2pManager wifiP2pManager;
    private WifiP2pManager.Channel wifiP2pChannel;
    private BroadcastReceiver connectionReceiver;
    private WifiP2pDevice targetDevice;
    private IntentFilter intentFilter;
    private Intent lastIntent;
    /**
     * Server port used by both async tasks for their socket connections.
     */
    public final int port = 7950;
    private boolean fallbackUsed = false;
    /**
     * Set when setupCamera issues a peer request and cleared by analyzePeerList after it checks a
     * list against a known ID, so setupCamera does not stack requests.
     */
    private boolean peerRequestPending = false;
    boolean handshakeStarted = false;
    boolean connectAttempted = false;
    String groupOwnerIp;
    /**
     * Set true only by the handshake task after a successful hello and ready exchange; every peer
     * search and connect step here is skipped once it is set.
     */
    boolean connected;
    WifiP2pInfo groupInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiP2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // The channel is bound to the main looper, so the peer and action listeners below are
        // delivered on the main thread.
        wifiP2pChannel = wifiP2pManager.initialize(this, getMainLooper(), null);
        connectionReceiver = new WiFiClientBroadcastReceiver(wifiP2pManager, wifiP2pChannel, this, mLog);

        intentFilter = new IntentFilter();
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConnected = wifi.isConnected();

        lastIntent = null;
        targetDevice = null;
        groupInfo = null;
        connected = false;
        groupOwnerIp = null;

        // Registered last, after the P2P fields exist; onDestroy unregisters it.
        registerReceiver(connectionReceiver, intentFilter);
    }

    public final void setupCamera() {
        String expectedP2pId = getCurrentSsid();

        // Requests peers only when no request or connect is already in flight, no connection
        // exists and an expected ID is known; a null or empty ID does nothing here.
        if (!connectAttempted && !peerRequestPending && !connected && expectedP2pId != null && !expectedP2pId.isEmpty()) {
            peerRequestPending = true;
            mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Peer List Changed, look for p2pId " + expectedP2pId);
            wifiP2pManager.requestPeers(wifiP2pChannel, new WifiP2pManager.PeerListListener() {  // Peer listener used to retrieve available peer group owner's p2pId to be used for expected p2pId
                @Override
                public void onPeersAvailable(WifiP2pDeviceList peerList) {
                    String currentExpectedPtoP2pId = getCurrentSsid();
                    mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Peers Available, looking for peer " + currentExpectedPtoP2pId);
                    // Re-reads the ID when the first list arrives. If it is still known, a second
                    // requestPeers passes a fresh list to analyzePeerList; otherwise discovery
                    // restarts.
                    if (!connected && currentExpectedPtoP2pId != null && !currentExpectedPtoP2pId.isEmpty()) {
                        mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Searching for Peer List for " + currentExpectedPtoP2pId);
                        wifiP2pManager.requestPeers(wifiP2pChannel, new WifiP2pManager.PeerListListener() {
                            @Override
                            public void onPeersAvailable(WifiP2pDeviceList peerList) {
                                analyzePeerList(peerList);
                            }
                        });
                    } else {
                        if (!connected) {
                            mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Did NOT Look for peer " + currentExpectedPtoP2pId + ", Try to discover peers again");
                            wifiP2pManager.discoverPeers(wifiP2pChannel, null);
                        }
                    }
                }
            });
        }
    }

    public final void onConnectionEstablished(WifiP2pInfo info, WifiP2pDevice device) {
        // Only the first connection event starts a handshake; handshakeStarted is not cleared
        // anywhere in this class, so later events are ignored.
        if (!handshakeStarted) {
            handshakeStarted = true;
            groupInfo = info;
            targetDevice = device;
            new MCTQRCodeScanningWifiDirect$wifiDirectHandshakeAsyncTask(this).execute();
        }
    }

    /**
     * Stores the new group info and cancels any pending P2P connect. When a transfer service and a
     * QR code are present, it also calls setStringInt(null, -1); a RemoteException from that call
     * is dropped.
     */
    public final void onDisconnected(WifiP2pInfo info, WifiP2pDevice device) {
        groupInfo = info;
        targetDevice = device;
        wifiP2pManager.cancelConnect(wifiP2pChannel, null);
        if (transferService != null && qrCode != null) {
            try {
                transferService.setStringInt(null, -1);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the receiver registration made in onCreate.
        unregisterReceiverSafely(connectionReceiver);
    }

    @Override
    public final String getCurrentSsid() {

        String currentSsid = super.getCurrentSsid();

        // With no ID known, this starts the fetch task. execute returns at once, so the re-read
        // below does not wait for it; a successful fetch reaches isConnectedToRouter later from
        // the task's onPostExecute.
        if (currentSsid == null || currentSsid.isEmpty()) {
            new MCTQRCodeScanningWifiDirect$wifiDirectGetP2pIdAsyncTask(this).execute();
        }

        String updatedSsid = super.getCurrentSsid();
        mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Current P2P ID from Source: " + updatedSsid);

        return updatedSsid;
    }

    /**
     * Logs the connection analysis when enabled and requests the peer list to look for the source device's P2P ID.
     */
    @Override
    public final void isConnectedToRouter() {
        // Interference logging runs only when this boolean resource is true.
        if(getResources().getBoolean(R.bool.bj)) {

            ArrayList<String> ssidList = new ArrayList<>();
            ssidList.add(getConnectedSsid());
            ssidList.add("DIRECT-JP-Android_8e3b");
            JSONArray analysis = MctConnectionHelper.getInterferenceJson(this, ssidList);

            try {
                // A JSONException from any entry ends the loop; entries already logged stay
                // logged.
                for (int i = 0; i < analysis.length(); i++) {
                    JSONObject object = analysis.getJSONObject(i);
                    mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: analyzeConnection SSID: " + object.get("Ssid") + " qoe: " + object.get("InterferenceQoE"));
                }
            } catch(JSONException e) {
                mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: analyzeConnection JSON exception " + e.getMessage());
            }
        }

        final String expectedP2pId = getCurrentSsid();

        // Unlike setupCamera, this path ignores peerRequestPending and connectAttempted and sends
        // the list straight to analyzePeerList, which applies the connect guard itself.
        if (!connected && expectedP2pId != null && !expectedP2pId.isEmpty()) {
            mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Searching for Peer List for " + expectedP2pId);
            wifiP2pManager.requestPeers(wifiP2pChannel, new WifiP2pManager.PeerListListener() {  // Peer listener used to retrieve available peer group owner's p2pId to be used for expected p2pId
                @Override
                public void onPeersAvailable(WifiP2pDeviceList peerList) {
                    analyzePeerList(peerList);
                }
            });
        }
    }

    public final void analyzePeerList(WifiP2pDeviceList peerList) {
        String targetP2pId = getCurrentSsid();
        if (!connected && targetP2pId != null && !targetP2pId.isEmpty()) {
            mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Analyzing Peer List for " + targetP2pId);
            ArrayList<String> p2pIdList = new ArrayList<>();
            for (WifiP2pDevice device : peerList.getDeviceList()) {
                p2pIdList.add(device.deviceName);
            }
            WifiP2pDevice selectedDevice = null;
            // If several peers share the target name, the last one in the list is chosen.
            for (WifiP2pDevice device : peerList.getDeviceList()) {
                if (device.deviceName.equals(targetP2pId)) {
                    selectedDevice = device;
                }
            }

            if (selectedDevice != null) {
                mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Found Peer " + targetP2pId + ", Perform Connection Attempt");

                if (!connected) {
                    // connectAttempted stays set whatever the connect callback reports, so later
                    // lists for the same peer only log that the attempt was already made.
                    if (!connectAttempted) {
                        connectAttempted = true;
                        targetDevice = selectedDevice;
                        WifiP2pConfig config = new WifiP2pConfig();
                        // Only the peer's device address is copied into the config; other
                        // WifiP2pConfig settings keep their defaults.
                        config.deviceAddress = selectedDevice.deviceAddress;
                        final WifiP2pDevice peer = selectedDevice;
                        mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: connectToPeer= " + selectedDevice.deviceAddress);
                        wifiP2pManager.connect(wifiP2pChannel, config, new WifiP2pManager.ActionListener() {
                            @Override
                            public void onSuccess() {
                                mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: connectToPeer= " + peer.deviceAddress + " SUCCESS");
                            }

                            @Override
                            public void onFailure(int reason) {
                                mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: connectToPeer= " + peer.deviceAddress + " FAILED");
                            }
                        });
                    } else {
                        mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: connectToPeer= " + selectedDevice.deviceAddress + " Already Attempted");
                    }
                } else {
                    mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: connectToPeer= " + selectedDevice.deviceAddress + " Target Already Active");
                }
            } else {
                mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Did NOT Find Peer " + targetP2pId + ", Try to discover peers again");
                // Restarting discovery lets a new peer list arrive while the target is not yet
                // visible.
                wifiP2pManager.discoverPeers(wifiP2pChannel, null);
            }
            // Cleared only on this branch, where an ID was known; the other branch leaves the flag
            // as it was.
            peerRequestPending = false;
        } else {
            if (!connected) {
                mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Did NOT Search Peer " + targetP2pId + ", Try to discover peers again");
                wifiP2pManager.discoverPeers(wifiP2pChannel, null);
            }
        }
    }

    // Wi-Fi Direct failed: fall back to the original Wi-Fi connection
    public final void startTimeout() {

        fallbackUsed = true;
        // With no fallback timer, only fallbackUsed changes. Otherwise the timer is cancelled and
        // content retrieval starts at once with a null IP and a null network name.
        if (fallbackTimer != null) {
            fallbackTimer.cancel();
            String IP = null;
            mLog.d("P2P-FLOW-TARGET: WIFIDIRECT: Wifi Direct connect failed Fallback to using Original Wifi IP " + IP);
            String networkName = null;
            startContentRetrieval(IP, -1, null, networkName);
        }
    }
}
