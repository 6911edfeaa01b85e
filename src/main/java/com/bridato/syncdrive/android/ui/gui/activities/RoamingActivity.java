/*
 * Shows a dialog asking whether to sync while roaming and reports the answer to the caller as the
 * activity result. If the stored "roaming_sync_dont_ask" preference is set, it returns RESULT_OK
 * at once and shows nothing. Otherwise the result starts as RESULT_CANCELED; any click except the
 * negative button sets RESULT_OK, and the checkbox writes its state to the preference. While shown
 * it listens for connectivity changes and closes on the second callback.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState$Listener;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;
import com.minonia.storage.preferences.PreferencesEndPoint;

import javax.inject.Inject;

public class RoamingActivity extends MainActivity
  implements View.OnClickListener, ConnectivityState$Listener
{
  private CheckBox dontAskCheckBox;
  /**
   * Shared by both connectivity callbacks. Whichever callback comes first sets it, and the next
   * one finishes; for example, onNetworkTypeChanged followed by onNetworkLost closes the screen.
   */
  private boolean dismissPending = false;

  /**
   * Returned by isListening; true only between registerListener in onCreate and onDestroy.
   */
  private volatile boolean listening = false;

  @Inject
  PreferencesEndPoint mPreferenceEndPoint;

  @Inject
  ConnectivityState mConnectivityState;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    if (!getExited()) {
      // A stored "don't ask" answer skips the dialog and approves straight away.
      if (this.mPreferenceEndPoint.getBoolean2("roaming_sync_dont_ask")) {
        setResult(RESULT_OK);
        finish();
      } else {
        setContentView(R.layout.aP);

        // The default result, so closing by back or on a connectivity change reports a refusal.
        setResult(RESULT_CANCELED);

        DialogButtons dialogButtons = (DialogButtons)findViewById(R.id.bW);

        dialogButtons.setPositiveButton(getString(R.string.nv), this);
        dialogButtons.setNegativeButton(getString(R.string.yw), this);

        dialogButtons.showPositiveButton(this);
        dialogButtons.showNegativeButton(this);

        Bundle extras = getIntent().getExtras();
        // Optional extras replace the dialog's title and message.
        if (extras != null) {
          if (extras.containsKey("CUSTOM_TITLE"))
          {
            ((DialogTitle)findViewById(R.id.oh)).setTitle(extras.getString("CUSTOM_TITLE"));
          }
          if (extras.containsKey("CUSTOM_TEXT"))
            ((TextView)findViewById(R.id.eg)).setText(extras.getString("CUSTOM_TEXT"));
        }
        this.dontAskCheckBox = ((CheckBox)findViewById(R.id.cs));
        if (this.dontAskCheckBox != null) {
          this.dontAskCheckBox.setText(R.string.eL);
          this.dontAskCheckBox.setVisibility(View.VISIBLE);
          this.dontAskCheckBox.setChecked(false);
          // Each change of the checkbox is saved to the preference at once, before any button is
          // pressed.
          this.dontAskCheckBox.setOnCheckedChangeListener(new DontAskCheckedChangeListener(this));
        }

        // Set before registering, so isListening already returns true when the first callback
        // arrives.
        this.listening = true;
        this.mConnectivityState.registerListener(this);
      }
    }
  }

  @Override
  protected void onDestroy()
  {
    this.listening = false;

    // Runs even on paths where onCreate never registered the listener.
    this.mConnectivityState.unregisterListener(this);

    super.onDestroy();
    if (getExited())
      return;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onClick(View v) {
    if (this.dontAskCheckBox != null) {
      boolean dontAsk = this.dontAskCheckBox.isChecked();

      // Both branches store the checkbox state, but only a click other than the negative button
      // sets RESULT_OK. With no checkbox, nothing is stored and the result stays RESULT_CANCELED.
      if (v.getId() != R.id.dialog_negative_button) {
        this.mPreferenceEndPoint.putBoolean("roaming_sync_dont_ask", dontAsk);
        setResult(RESULT_OK);
      } else {
        this.mPreferenceEndPoint.putBoolean("roaming_sync_dont_ask", dontAsk);
      }
    }
    finish();
  }

  @Override
  protected void setUpViews(Constants.AuthResponseStage currentState, boolean isOnline)
  {
  }

  @Override
  protected void refreshViews(boolean forceInit)
  {
  }

  @Override
  public boolean isListening()
  {
    return this.listening;
  }

  // The first connectivity callback is ignored; the next one closes the screen.
  @Override
  public final synchronized void onNetworkTypeChanged(int state)
  {
    // Synchronized on the activity, so the check and the setting of dismissPending cannot
    // interleave with the other callback.
    if (this.dismissPending)
      finish();
    else
      this.dismissPending = true;
  }

  @Override
  public final synchronized void onNetworkLost()
  {
    if (this.dismissPending)
      finish();
    else
      this.dismissPending = true;
  }

  static class DontAskCheckedChangeListener
    implements CompoundButton.OnCheckedChangeListener
  {
    final RoamingActivity activity;

    DontAskCheckedChangeListener(RoamingActivity activity)
    {
      this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
      // Persists the "don't ask" choice as the box is toggled, whatever button later closes the
      // dialog.
      this.activity.mPreferenceEndPoint.putBoolean("roaming_sync_dont_ask", isChecked);
    }
  }
}
