package com.minonia.wifidirect;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

import com.minonia.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * AutomaticWifiDirect class to get the required information to connect using
 * wifi direct
 */
@TargetApi(14)
public class AutomaticWifiDirect
    implements WifiP2pManager.ActionListener, WifiP2pManager.GroupInfoListener {

  static final String TAG = AutomaticWifiDirect.class.getSimpleName();
  /**
   * Filled by startWifiDirect and read when initializeGroup registers the receiver; if
   * startWifiDirect has not run, the receiver is registered with no actions.
   */
  private final IntentFilter intentFilter = new IntentFilter();
  private final WifiHotSpotManager hotSpotManager;
  Activity activity = null;
  Log log;
  WifiP2pManager p2pManager = null;
  boolean p2pEnabled = false;

  WifiP2pManager.Channel channel = null;
  private BroadcastReceiver receiver = null;
  WifiP2pDevice thisDevice = null;
  WifiP2pGroup group = null;
  AutomaticWifiDirect$WifiDirectStatus statusListener;
  boolean wifiEnableConfirmed = false;
  private ProgressDialog progressDialog;
  private boolean hotspotEnabled;
  private AutomaticWifiDirect$WifiDirectStatusCodes status =
      AutomaticWifiDirect$WifiDirectStatusCodes.CONNECTING;
  /**
   * True when neither the hotspot is enabled nor a Wi-Fi network is connected,
   * so WifiDirect has to be set up.
   */
  boolean needsSetup;
  private Timer timer = null;

  /**
   * Default constructor to handle the Automatic WifiDirect
   * 
   * @param activity
   *          Activity on which this Automatic WifiDirect component is living
   * @param hotSpotManager
   *          WifiHotSpotManager reference for managing Hotspot
   */
  public AutomaticWifiDirect(Activity activity,
      WifiHotSpotManager hotSpotManager, Log log) {
    super();
    this.activity = activity;
    this.log = log;
    this.hotSpotManager = hotSpotManager;
    // statusListener stays null unless the activity implements WifiDirectStatus, so every caller
    // checks it for null.
    if (AutomaticWifiDirect$WifiDirectStatus.class.isInstance(activity)) {
      this.statusListener = (AutomaticWifiDirect$WifiDirectStatus) activity;
    }
    // hotspot enable condition
    hotspotEnabled =
        activity.getResources().getBoolean(R.bool.hotspotEnabled);
    new StringBuilder("Hotspot enable:").append(hotspotEnabled);
    // needsSetup must be set before startWifiDirect, because isDirectSupported returns false while
    // it is false.
    needsSetup = !hotSpotManager.isWifiApEnabled() && isWifiDisconnected();
    if (needsSetup) {
      startWifiDirect();
    }
  }

  /**
   * Does nothing while no timer is set.
   */
  final void cancelTimer() {
    if (timer != null) {
      timer.cancel();
    }
  }

  /**
   * Returns false whenever the wifiCheckEnabled resource is false, so Wi-Fi then always counts as
   * connected.
   */
  final boolean isWifiDisconnected() {
    boolean wifiDisconnected = false;
    if (this.activity
        .getResources()
        .getBoolean(R.bool.wifiCheckEnabled)) {
      WifiManager wifiMgr =
          (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
      int networkId = wifiInfo.getNetworkId();
      // A network id of -1 means Wi-Fi is not associated with any network.
      wifiDisconnected = !wifiMgr.isWifiEnabled() || networkId == -1;
    }
    return wifiDisconnected;

  }

  /**
   * Set the wifi direct or hotspot status that can be retrive through the
   * {@code isUnsupportedOrDisabled} method call
   * 
   * @param status
   *          WifiDirectStatusCodes to be used
   * @see AutomaticWifiDirect#isUnsupportedOrDisabled()
   */
  public final void setStatus(AutomaticWifiDirect$WifiDirectStatusCodes status) {
    this.status = status;
  }

  final void startWifiDirect() {
    if (isDirectSupported(this.activity)) {
      if (progressDialog != null) {
        progressDialog.dismiss();
        progressDialog = null;
      }
      // Each start resets the status, replacing an earlier DISABLE or NOT_SUPPORT.
      status = AutomaticWifiDirect$WifiDirectStatusCodes.CONNECTING;
      // Register intent filters
      intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
      intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
      intentFilter
          .addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
      intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

      // Get the p2p manager before registering the receiver
      p2pManager =
          (WifiP2pManager) activity.getSystemService(Context.WIFI_P2P_SERVICE);

      // Execute first step of WifiDirect process that is enable wifi
      new AutomaticWifiDirect$WifiDirectAsyncTask(this, this.activity).execute();
    } else {
      // Also reached when needsSetup is false, so isUnsupportedOrDisabled then returns true.
      status = AutomaticWifiDirect$WifiDirectStatusCodes.NOT_SUPPORT;
    }
  }

  /**
   * Method handler that reconnect the group when we lost it on the other side
   * when this call is made we go check for the group available and if not then
   * we reconnect the group. Since this method touches the UI this need to be run
   * inside UI thread; for easy of use we will get the current activity instance
   * and run this method inside the UI thread. This will only executed if the
   * conditions required was met. i.e. thisDevice != null && group == null
   * 
   * @return A boolean true if reconnection was and false when there is no need
   *         for it
   */
  public final boolean reconnectIfNeeded() {
    boolean reconnect = false;
    // Returns true once the task is posted, not once a group exists.
    if (thisDevice != null && group == null) {
      activity.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          new AutomaticWifiDirect$WifiDirectAsyncTask(AutomaticWifiDirect.this, activity)
              .execute();
        }
      });
      reconnect = true;
    }
    return reconnect;
  }

  /**
   * Initialize the WifiDirect process and register the broadcast intent
   * receiver
   */
  public final void initializeGroup() {
    // Still null when startWifiDirect never ran before this public method is called.
    if (p2pManager == null) {
      p2pManager =
          (WifiP2pManager) activity.getSystemService(Context.WIFI_P2P_SERVICE);
    }
    // Channel callbacks arrive on the main looper.
    channel = p2pManager.initialize(activity, activity.getMainLooper(), null);

    // Create the intent broadcast receiver with the minimum required objects
    // to do the work rigth. Once it is created we register the intent to be
    // able to process them.
    receiver =
        new AutomaticWifiDirect$WiFiDirectBroadcastReceiver(this, p2pManager, channel,
            statusListener);
    activity.registerReceiver(receiver, intentFilter);

    // enable peer to peer group on this device
    WifiDirectUtils.enableP2p(p2pManager, channel, log);

    // Any existing group is removed first and that result is ignored; createGroup reports to
    // onSuccess or onFailure here.
    p2pManager.removeGroup(channel, null);
    p2pManager.createGroup(channel, this);
  }

  /**
   * Forget the current device and group while a Wi-Fi network is connected,
   * then reconnect the group if needed
   */
  public final void disconnect() {
    // Fields are cleared only while a Wi-Fi network is connected. After clearing, thisDevice is
    // null, so reconnectIfNeeded posts nothing.
    if (!isWifiDisconnected()) {
      try {
        thisDevice = null;
        group = null;
      } catch (Exception ignore) {
      }
    }

    reconnectIfNeeded();
  }

  /**
   * Stop the timer that keeps checking the group network.
   */
  public final void stopTimer() {
    cancelTimer();
  }

  /**
   * Unregister the broadcast receiver that initializeGroup registered; called when the activity
   * is destroyed.
   */
  public final void unregisterReceiver() {
    if (receiver != null) {
      activity.unregisterReceiver(receiver);
      receiver = null;
    }
  }

  /**
   * Needs both the P2P utility check and the platform Wi-Fi Direct feature; false whenever
   * needsSetup is false.
   */
  private boolean isDirectSupported(Context mContext) {
    boolean result = false;
    if (this.needsSetup) {
      PackageManager pm = mContext.getPackageManager();
      result =
          WifiDirectUtils.isP2pSupported(log)
              && pm.hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT);
    }
    return result;
  }

  /**
   * Retrieve current own device information from the AutomaticWifiDirect
   * compoment to be able to access available network for other peers on WifiP2P
   * 
   * @return A current WifiP2pDevice object containing all relevant information
   */
  public final WifiP2pDevice getThisDevice() {
    return thisDevice;
  }

  /**
   * Retrieve a WifiP2pGroup object containing the current information available
   * through the Automatic WifiDirect component
   * 
   * @return A WifiP2pGroup object containing the relevant information about the
   *         current group and associated peers
   */
  public final WifiP2pGroup getGroup() {
    return group;
  }

  /**
   * Method to get the network name of the current group.
   * @return the network name, or null when there is no group
   */
  public final String getNetworkName() {
    return group != null ? group.getNetworkName() : null;
  }

  /**
   * Method to get the network passphrase of the current group.
   * @return the passphrase, or null when there is no group
   */
  public final String getPassphrase() {
    return group != null ? group.getPassphrase() : null;
  }

  /**
   * CONNECTING and ENABLE both count as usable.
   */
  public final boolean isUnsupportedOrDisabled() {
    return status == AutomaticWifiDirect$WifiDirectStatusCodes.NOT_SUPPORT
        || status == AutomaticWifiDirect$WifiDirectStatusCodes.DISABLE;
  }

  /**
   * True only while setup is needed, the device supports it, and neither device nor group is known
   * yet.
   */
  public final boolean isReadyToConnect() {
    return isDirectSupported(this.activity) && thisDevice == null
        && group == null && isDirectSupported(this.activity);
  }

  /**
   * Called after createGroup succeeds; the group details then arrive in onGroupInfoAvailable.
   */
  @Override
  public void onSuccess() {
    if (p2pManager != null) {
      p2pManager.requestGroupInfo(channel, this);
    }
  }

  /**
   * reason is a WifiP2pManager error code; status and group stay unchanged.
   */
  @Override
  public void onFailure(int reason) {
    new StringBuilder("Fail to group creation: ").append(reason);
  }

  @Override
  public void onGroupInfoAvailable(WifiP2pGroup group) {
    new StringBuilder("onGroupInfoAvailable ").append(group);
    if (progressDialog != null && group != null) {
      progressDialog.dismiss();
    }
    this.group = group;
    if (statusListener != null) {
      new StringBuilder("mWifiDirectStatusListener.groupAvailable ")
          .append((group != null) ? group.getNetworkName() : "");
      statusListener.onGroupAvailable(group);
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
    }

    if (this.group == null) {
    }
  }

  /**
   * Start the hotspot manager to create a hotspot network connection for
   * connected remote clients to be able to retrieve data
   */
  public final void startHotSpot() {
    // start on a background thread
    new AutomaticWifiDirect$HotSpotAsyncTask(AutomaticWifiDirect.this, this.activity).execute();
  }

  static class RetryWifiDirectClickListener implements DialogInterface.OnClickListener {
    final AutomaticWifiDirect owner;

    RetryWifiDirectClickListener(final AutomaticWifiDirect autom) {
      super();
      this.owner = autom;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
      // Restarts setup from the dialog; status resets to CONNECTING when supported.
      owner.startWifiDirect();
    }
  }

  static class UseHotspotClickListener implements DialogInterface.OnClickListener {

    UseHotspotClickListener(final AutomaticWifiDirect autom) {
      super();
      this.owner = autom;
    }

    final AutomaticWifiDirect owner;

    @Override
    public void onClick(DialogInterface dialog, int id) {
      // Skip the WifiDirect setup and start the hotspot instead.
      owner.wifiEnableConfirmed = true;
      // With needsSetup false, isDirectSupported returns false, so later startWifiDirect calls set
      // NOT_SUPPORT.
      owner.needsSetup = false;
      owner.startHotSpot();
    }
  }

  static class ReconnectTimerTask extends TimerTask {
    final AutomaticWifiDirect owner;

    ReconnectTimerTask(final AutomaticWifiDirect autom) {
      super();
      this.owner = autom;
    }

    @Override
    public void run() {
      // The timer thread hands the work to the UI thread; cancelling first means the timer does not
      // fire again.
      owner.activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          owner.cancelTimer();
          owner.reconnectIfNeeded();
          if (owner.group == null || owner.thisDevice == null) {
          }
        }
      });
    }
  }
}
