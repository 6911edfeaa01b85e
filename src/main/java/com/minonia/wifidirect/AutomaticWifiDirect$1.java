package com.minonia.wifidirect;

import android.content.DialogInterface;

class AutomaticWifiDirect$1 implements DialogInterface.OnClickListener {
  final AutomaticWifiDirect owner;

  AutomaticWifiDirect$1(final AutomaticWifiDirect autom) {
    super();
    this.owner = autom;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    // Restarts setup from the dialog; status resets to CONNECTING when supported.
    owner.startWifiDirect();
  }
}
