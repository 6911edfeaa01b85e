package com.minonia.wifidirect;

import android.content.DialogInterface;

class AutomaticWifiDirect$2 implements DialogInterface.OnClickListener {

  AutomaticWifiDirect$2(final AutomaticWifiDirect autom) {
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
