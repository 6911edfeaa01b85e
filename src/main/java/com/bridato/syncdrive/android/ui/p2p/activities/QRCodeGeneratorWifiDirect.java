/*
 * Runs a Wi-Fi Direct group and a file server behind the QR screen. The first onQrDisplayed call
 * gets the P2P manager and channel, registers the broadcast receiver, removes any existing group
 * and then creates a new one. generateQrCode depends on that setup: it reads the group's network
 * name until one is known, then starts ServerService with the port, id and SSID. It also passes a
 * ResultReceiver that sets the static connectionEstablished flag. onDestroy stops the service,
 * unregisters the receiver and removes the group, and on success it calls getLocalIpAddress.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.bridato.syncdrive.android.ui.p2p.wifidirect.WiFiServerBroadcastReceiver;
import com.minonia.wifidirect.ServerService;

public class QRCodeGeneratorWifiDirect extends QRCodeGenerator {

    /**
     * Static, so it is shared by all instances. It is set from the server's result receiver when a
     * message contains "TCP Connection Established", and nothing in this class clears it.
     */
    public static boolean connectionEstablished = false;

    WifiP2pManager p2pManager;
    WifiP2pManager.Channel p2pChannel;
    private BroadcastReceiver wifiReceiver;
    private IntentFilter intentFilter;
    private Intent serverIntent;
    /**
     * Keeps generateQrCode from starting ServerService twice. It is reset to false during setup
     * and when the server sends a null result bundle, so a later call can start the server again.
     */
    boolean serverStarted;
    /**
     * Sent to the server as the "port" extra. It is also compared with the result code in the
     * ResultReceiver, so results with any other code are ignored.
     */
    public final int serverPort = 7950;
    /**
     * Makes the P2P setup in onQrDisplayed run once per instance. onDestroy uses it to decide
     * whether there is anything to tear down.
     */
    private boolean initialized = false;
    /**
     * getLocalIpAddress acts only while this is true.
     */
    private boolean pendingLaunch = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    public final void getLocalIpAddress() {

        // The flag is cleared before the thread starts, so a second call cannot open the options
        // screen a second time.
        if(pendingLaunch) {
            pendingLaunch = false;
            // Runs on a worker thread so that the optional sleep does not block the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // This device model needs a delay before the next screen is opened
                        if (Build.MODEL.contentEquals("HTC Desire Eye") && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                            Thread.sleep(2500);
                        }

                        launchActivity(MctWiFiOptionsActivity.class);
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected final void onQrDisplayed() {
        super.onQrDisplayed();

        if(!initialized) {

            initialized = true;

            p2pManager = (WifiP2pManager) getSystemService(this.WIFI_P2P_SERVICE);
            // Passes a null channel listener, so channel disconnects are not reported back here.
            p2pChannel = p2pManager.initialize(this, getMainLooper(), null);
            wifiReceiver = new WiFiServerBroadcastReceiver(p2pManager, p2pChannel, this, mLog);
            intentFilter = new IntentFilter();
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

            boolean wifi = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .isConnected();

            serverIntent = null;
            serverStarted = false;

            // The receiver is registered before the group requests, so it gets the P2P state and
            // connection broadcasts caused by creating the group.
            registerReceiver(wifiReceiver, intentFilter);

            // Remove any existing group before creating a new one
            p2pManager.requestGroupInfo(p2pChannel, new WifiP2pManager.GroupInfoListener() {
                public void onGroupInfoAvailable(WifiP2pGroup group) {

                    // createGroup is called on every branch: directly when there is no group, or
                    // after removeGroup, whether the removal succeeds or fails.
                    if (group != null) {

                        p2pManager.removeGroup(p2pChannel, new WifiP2pManager.ActionListener() {

                            @Override
                            public void onSuccess() {

                                p2pManager.createGroup(p2pChannel, new WifiP2pManager.ActionListener() {

                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onFailure(int reason) {
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int reason) {

                                p2pManager.createGroup(p2pChannel, new WifiP2pManager.ActionListener() {

                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onFailure(int reason) {
                                    }
                                });


                            }
                        });

                    } else {

                        p2pManager.createGroup(p2pChannel, new WifiP2pManager.ActionListener() {

                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailure(int reason) {
                            }
                        });
                    }
                }
            });
        }
    }



    /**
     * Needs onQrDisplayed to have run first, because p2pManager and p2pChannel are set there.
     */
    public final void generateQrCode() {

        String tempP2pSsid = getP2pSsid();

        // With no SSID yet, this asks for the current group. When a group arrives, it stores the
        // group's network name and calls itself again, and that second call takes the server
        // branch. If the group is null, nothing happens until the next call.
        if(tempP2pSsid == null || tempP2pSsid.length() == 0) {

            p2pManager.requestGroupInfo(p2pChannel, new WifiP2pManager.GroupInfoListener() {

                @Override
                public void onGroupInfoAvailable(WifiP2pGroup group) {

                    if(group != null) {

                        String tempSsid = group.getNetworkName();

                        setP2pSsid(tempSsid);

                        generateQrCode();

                    }
                }
            });

        } else if(!serverStarted) {

            serverIntent = new Intent(this, ServerService.class);
            serverIntent.putExtra( "port", Integer.valueOf(serverPort) );
            serverIntent.putExtra("p2pId", getP2pId());
            serverIntent.putExtra("p2pSsid", getP2pSsid());
            // Receives status messages from the server service
            serverIntent.putExtra("serverResult", new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int port, Bundle resultData) {

                    if(port == serverPort) {

                        // A null bundle means the server is no longer running. Clearing the flag
                        // lets the next generateQrCode call restart it.
                        if(resultData == null) {

                            serverStarted = false;

                        } else {

                            String tempMessage = (String) resultData.get("message");

                            if(tempMessage.contains("TCP Connection Established")) {

                                connectionEstablished = true;

                            }

                            tempMessage.contains("Restart Server");
                        }
                    }
                }
            });

            // Set before startService, so a call that arrives during startup sees that the server
            // has already started.
            serverStarted = true;

            startService(serverIntent);
        }
    }

    @Override
    public final void setP2pId(String id) {

        // Skips the superclass call when id is the same reference as the current id.
        if(id != super.getP2pId()) {

            super.setP2pId(id);
        }
    }

    @Override
    protected void onDestroy() {

        // Teardown runs only if onQrDisplayed did the setup. Clearing the flag first keeps it from
        // running twice.
        if(initialized) {

            initialized = false;
            if (serverIntent != null) {

                stopService(serverIntent);
            }

            if (wifiReceiver != null) {

                unregisterReceiverSafely(wifiReceiver); // only unregister if something has been registered
            }

            // On success this calls getLocalIpAddress, which opens the options screen only if
            // pendingLaunch is set.
            p2pManager.removeGroup(p2pChannel, new WifiP2pManager.ActionListener() {

                @Override
                public void onSuccess() {

                    getLocalIpAddress();
                }

                @Override
                public void onFailure(int reason) {
                }
            });
        }

        super.onDestroy();

        unregisterReceiverSafely(wifiReceiver);
    }
}
