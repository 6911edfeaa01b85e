/*
 * Shows the paused state of a backup and lets the user cancel it. onCreate requires the
 * "cert_bytes" intent extra to match the package signature, and closes the screen at once
 * otherwise; it then reads a pause reason from saved state or the intent, picks one of two layouts
 * and fills the status texts from that reason. The cancel button, a battery-ok callback and a
 * paging reset each finish the screen, while the other paging methods return fixed values. The
 * battery listener is registered in onPause and removed in onResume and onDestroy.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.model.util.listeners.BatteryState;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.application.SyncDrive;

import javax.inject.Inject;

public class ContactUploadDownloadStatusActivity extends BaseActivity
        implements View.OnClickListener, Constants, BatteryState.Listener, PagingActivity {

    @Inject
    SyncDrive mSyncDrive;

    @Inject
    SyncUtils mSyncUtils;

    @Inject
    BatteryState mBatteryState;

    @Inject
    PackageSignatureHelper mPackageSignatureHelper;

    /**
     * Bit set read from saved state or the launching intent, and 0 when neither supplies it;
     * values other than those tested in onCreate leave the status text as the layout sets it.
     */
    private int pauseReason;

    public ContactUploadDownloadStatusActivity() {
        super();
        pauseReason = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup is skipped when the base class reports the activity as exited.
        if (!getExited()) {
            byte[] buffer = getIntent().getByteArrayExtra("cert_bytes");
            // Without a matching signature the screen closes before any content view is set.
            if (!mPackageSignatureHelper.matchesSignature(buffer)) {
                finish();
            } else {

                // Saved state takes precedence, so a recreated screen keeps the reason it was
                // first started with.
                if (savedInstanceState != null) {
                    pauseReason = savedInstanceState.getInt("pause_reason");
                } else {
                    pauseReason = getIntent().getIntExtra("pause_reason", 0);
                }
                // When the network-switching dialogs attach this activity, only their layout is
                // shown and none of the status views below are filled or wired.
                if (mNetworkSwitchingDialogs.attachStatusActivity(this)) {
                    setContentView(R.layout.dG);
                } else {
                    setContentView(R.layout.as);
                    TextView title = (TextView) findViewById(R.id.db);
                    title.setText(R.string.nG);
                    TextView subTitle = (TextView) findViewById(R.id.da);
                    subTitle.setText(R.string.cK);
                    View view = findViewById(R.id.cZ);
                    view.setOnClickListener(this);

                    // The first test is an exact match and the second a bit test, so their order
                    // matters: 384 (256 plus 128) is not equal to 256 but has 0x80 set, so it gets
                    // the qD text, while 256 alone gets cO.
                    if (pauseReason == 256) {
                        TextView statusText = (TextView) findViewById(R.id.dc);
                        statusText.setText(getString(R.string.cO));
                    } else if ((pauseReason & 0x80) != 0) {
                        TextView statusText = (TextView) findViewById(R.id.dc);
                        statusText.setText(getString(R.string.qD));
                    } else if (pauseReason == 0) {
                        TextView statusText = (TextView) findViewById(R.id.dc);
                        statusText.setText(getString(R.string.yq));
                    }

                    // Only the exact values 256 and 128 set the sub text, so 384 from the example
                    // above sets none. Because onCreate runs on the UI thread, runOnUiThread runs
                    // the action at once.
                    if (pauseReason == 256) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                final TextView subtext = (TextView) findViewById(R.id.cQ);
                                if (subtext != null) {
                                    // The level is scaled and rounded to a whole percent, so 0.153
                                    // becomes 15.3 and then "15", which fills the placeholder in
                                    // kn.
                                    String pctLeft = Integer
                                            .toString(Math.round(mApiConfigManager.getBatteryLevel() * 100.0f));
                                    subtext.setText(
                                            String.format(ContactUploadDownloadStatusActivity.this.getString(R.string.kn),
                                                    pctLeft));
                                }
                            }
                        });
                    } else if (pauseReason == 128) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                final TextView subtext = (TextView) findViewById(R.id.cQ);
                                if (subtext != null) {
                                    subtext.setText(getString(R.string.qC));
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    protected boolean isApplicationStateValidForActivity(ApplicationState applicationState) {
        return applicationState != ApplicationState.CRASHED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The battery listener is attached only between onPause and the next onResume.
        mBatteryState.unregisterListener(this);
    }

    @Override
    protected void onPause() {
        mBatteryState.registerListener(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Notifications are cleared whenever the screen is destroyed, whatever ended it.
        mSyncDrive.cancelAllNotifications();
        mBatteryState.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // getActivity returns this, so the reason is saved on every call.
        if (getActivity() != null) {
            outState.putInt("pause_reason", pauseReason);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel view cZ is wired to this listener; it stops the backup and then closes
        // the screen.
        if (v.getId() == R.id.cZ) {
            mSyncUtils.cancelBackup();
            finish();
        }
    }

    @Override
    public final void refresh2() {
    }

    @Override
    public final void reset() {
        // A paging reset closes the screen rather than reloading anything.
        finish();
    }

    @Override
    public final void setLoading(boolean isLoading) {
        // nop
    }

    @Override
    public final String getPagingKey() {
        return null;
    }

    @Override
    public final String getQueryKey() {
        return null;
    }

    @Override
    public final QueryDto createQuery(String cursorId) {
        return null;
    }

    @Override
    public final boolean hasMore() {
        return true;
    }

    @Override
    public boolean isListening() {
        return true;
    }

    @Override
    public void onBatteryLow() {

    }

    @Override
    public void onBatteryOk() {
        // Battery recovery closes the screen, while onBatteryLow leaves it open.
        finish();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
