package com.bridato.syncdrive.android.ui.gui.activities;

import android.widget.CompoundButton;

class RoamingActivity$1
  implements CompoundButton.OnCheckedChangeListener
{
  final RoamingActivity activity;

  RoamingActivity$1(RoamingActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    this.activity.mPreferenceEndPoint.putBoolean("roaming_sync_dont_ask", isChecked);
  }
}
