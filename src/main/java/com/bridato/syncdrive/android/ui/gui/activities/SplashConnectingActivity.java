package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;

/**
 * Comes after the splash logo (and after sign-in). A signed-in user's launch intent goes to
 * IntentActivityManager, which authenticates and opens the screen of its action; a get-content
 * launch only authenticates, its picker is already open. A user who is not signed in, or a screen
 * that asks for sign-in ("redirect_to_auth_Activity"), goes to the carrier choice, or straight to
 * sign-in when there is only one carrier, and goes on as a signed-in launch once they close.
 */
public class SplashConnectingActivity extends MainActivity {

    /** Set while the sign-in screens that this screen opened stand over it. */
    private boolean signingIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setContentView(R.layout.splash_logo);
        Intent intent = getIntent();
        boolean loggedIn = intent.getBooleanExtra("user_login_already", false) || mAuthenticationStorage.isLoggedIn();
        if (!loggedIn || intent.getBooleanExtra("redirect_to_auth_Activity", false)) {
            signingIn = true;
            Intent signIn = new Intent(this, mApiConfigManager.hasSingleCarrier() ? AtpAuthActivity.class : WelcomeActivity.class);
            if (mApiConfigManager.hasSingleCarrier()) {
                // the only carrier counts as chosen, as the carrier choice passes it to sign-in
                signIn.putExtra("lastSelectedOpco", mApiConfigManager.getCarriers().get(0).getOpCo());
            }
            startActivity(signIn);
            // stays below the sign-in screens; the launch goes on in onRestart when they close
            return;
        }
        startLaunch();
    }

    private void startLaunch() {
        if (getIntent().getBooleanExtra("is_get_content_intent", false)) {
            mIntentActivityManager.startAuth(new Intent(mIntentActivityManager.getAnonymousAction()));
        } else {
            mIntentActivityManager.startAuth(getIntent());
        }
        // The screen of the action is open (or opening) by now.
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back on top: the sign-in screens have closed. Signed in, the launch goes on; else it ends.
        if (signingIn && !getExited()) {
            signingIn = false;
            if (mAuthenticationStorage.isLoggedIn()) {
                startLaunch();
            } else {
                finish();
            }
        }
    }

    /** Nothing to show: this screen has finished before any auth result. */
    @Override
    protected void setUpViews(Constants.AuthResponseStage stage, boolean offline) {
    }

    @Override
    protected void refreshViews(boolean flag) {
    }
}
