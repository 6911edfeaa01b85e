package com.minonia.wifidirect;

import java.util.TimerTask;

class AutomaticWifiDirect$3 extends TimerTask {
  final AutomaticWifiDirect owner;

  AutomaticWifiDirect$3(final AutomaticWifiDirect autom) {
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
