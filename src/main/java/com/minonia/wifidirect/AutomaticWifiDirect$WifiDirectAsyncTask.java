/*
 * Runs the first step of WifiDirect setup off the UI thread: unless a group exists or a Wi-Fi
 * network is connected, it turns Wi-Fi on, waits for it and disables every saved network. A null
 * result lets onPostExecute carry on, on the UI thread. A non-null result names why the step was
 * skipped and ends the chain there.
 */
package com.minonia.wifidirect;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import java.util.List;

public class AutomaticWifiDirect$WifiDirectAsyncTask extends AsyncTask<Void, Void, String> {
  final AutomaticWifiDirect owner;
  private WifiManager wifiManager;

  public AutomaticWifiDirect$WifiDirectAsyncTask(AutomaticWifiDirect autom,
      Activity activity) {
    super();
    this.owner = autom;
    wifiManager =
        (android.net.wifi.WifiManager) activity
            .getSystemService(Context.WIFI_SERVICE);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected String doInBackground(Void... params) {
    return enableWifi();
  }

  @Override
  protected void onPostExecute(String result) {
    super.onPostExecute(result);
    if (result == null) {
      // A null channel means initializeGroup has not run yet, so it creates the channel, registers
      // the receiver and creates the group.
      if (owner.channel == null) {
        owner.initializeGroup();
      } else if (owner.group == null) {
        // The old group is removed first; createGroup reports back through owner's onSuccess or
        // onFailure.
        owner.p2pManager.removeGroup(owner.channel, null);
        owner.p2pManager.createGroup(owner.channel, owner);
      }
    }
  }

  @SuppressWarnings("unused")
  private String enableWifi() {
    String result = null;
    if (owner.group != null) {
      result = "Group Available";
    } else {
      // isWifiDisconnected returns false whenever the wifiCheckEnabled flag is off, so this branch
      // is then always taken.
      if (!owner.isWifiDisconnected()) {
        result = "Active network connection available.";
      } else {
        wifiManager.setWifiEnabled(true);
        // Wait up to 20 passes of 250 ms for Wi-Fi to turn on
        int pass = 0;
        // Waits at most 20 times 250 ms, about 5 seconds.
        while (pass < 20 && !wifiManager.isWifiEnabled()) {
          pass++;
          try {
            Thread.sleep(250L);
            new StringBuilder("Turning on WiFi pass ").append(pass);
          } catch (InterruptedException e) {
          }
        }

        List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
        if (wifiList != null && !wifiList.isEmpty()) {
          for (WifiConfiguration w : wifiList) {
            wifiManager.disableNetwork(w.networkId);
          }
        }
      }
    }
    return result;
  }
}
