/*
 * Shows the splash_mct_logo layout for one second, then opens MobileContentTransferIntro and
 * finishes. The same Runnable is posted in onCreate and again in onRestart and removed in onStop.
 * The timer therefore runs only while the activity is visible, and after a return it starts its
 * full second again.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.p2p.MobileContentTransferIntro;

import javax.inject.Inject;

public class SplashMCTLogoActivity extends AppCompatActivity {

    private final int splashDelay = 1000;
    private final Handler handler = new Handler();
    /**
     * Finishing after the intro starts takes the splash off the back stack, so going back from the
     * intro does not show it again.
     */
    private final Runnable openIntro = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(SplashMCTLogoActivity.this, MobileContentTransferIntro.class);
            startActivity(intent);
            finish();
        }
    };

    @Inject
    ApiConfigManager mApiConfigManager;

    @Inject
    protected ActivityLauncher mActivityLauncher;
    @Inject
    protected PermissionManager mPermissionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectedApplication) getApplication()).inject(this);
        setContentView(R.layout.splash_mct_logo);
        handler.postDelayed(openIntro, splashDelay);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        handler.postDelayed(openIntro, splashDelay);
    }

    @Override
    protected void onStop() {
        // Cancels a pending open so the intro is not launched while the activity is stopped.
        handler.removeCallbacks(openIntro);
        super.onStop();
    }
}
