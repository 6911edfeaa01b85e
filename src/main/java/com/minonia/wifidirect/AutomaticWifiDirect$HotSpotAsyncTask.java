/*
 * Runs off the UI thread to turn Wi-Fi on, disable every saved network, turn Wi-Fi off again and
 * then start the access point through WifiApControl. onPostExecute then runs on the UI thread and
 * checks the access point again through a new WifiApControl. The sleeping wait loops are only
 * allowed because they run in doInBackground.
 */
package com.minonia.wifidirect;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import java.util.List;

public class AutomaticWifiDirect$HotSpotAsyncTask extends AsyncTask<Void, Void, String> {
  final AutomaticWifiDirect owner;
  private WifiManager wifiManager;

  public AutomaticWifiDirect$HotSpotAsyncTask(AutomaticWifiDirect autom,
      Activity activity) {
    super();
    this.owner = autom;
    // Resolved once from the activity and used by both the background work and onPostExecute.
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
    return enableHotspot();
  }

  @Override
  protected void onPostExecute(String result) {
    super.onPostExecute(result);
    WifiApControl apControl = WifiApControl.create(wifiManager);
    if (apControl != null) {
      if (apControl.isWifiApEnabled() && owner.statusListener != null) {
      }
    }
  }

  @SuppressWarnings("unused")
  private String enableHotspot() {
    String result = null;

    wifiManager.setWifiEnabled(true);
    // Wait up to 20 passes of 250 ms for Wi-Fi to turn on
    int pass = 0;
    // Polls at most 20 times at 250 ms, so about 5 seconds, then carries on even if Wi-Fi is still
    // off.
    while (pass < 20 && !wifiManager.isWifiEnabled()) {
      pass++;
      try {
        Thread.sleep(250L);
        new StringBuilder("Turning on WiFi pass ").append(pass);
      } catch (InterruptedException e) {
      }
    }

    List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
    // A null or empty list skips the loop.
    if (wifiList != null && !wifiList.isEmpty()) {
      for (WifiConfiguration w : wifiList) {
        wifiManager.disableNetwork(w.networkId);
      }
    }

    wifiManager.setWifiEnabled(false);
    WifiApControl apControl = WifiApControl.create(wifiManager);
    // When WifiApControl.create gives null, the method returns with Wi-Fi left off and no access
    // point started.
    if (apControl == null) {
      return result;
    }
    WifiConfiguration configuration =
        apControl.getWifiApConfiguration();
    // Reuses the access point's current configuration instead of building a new one.
    apControl.setWifiApEnabled(configuration, true);
    // Wait up to 20 passes of 250 ms for the hotspot to turn on
    int apPass = 0;
    // Bounded the same way as the Wi-Fi wait, about 5 seconds, and returns whether or not the
    // access point came up.
    while (apPass < 20 && !apControl.isWifiApEnabled()) {
      apPass++;
      try {
        Thread.sleep(250L);
        new StringBuilder("Turning on WiFi Hotspot pass ").append(apPass);
      } catch (InterruptedException e) {
      }
    }

    return result;
  }
}
