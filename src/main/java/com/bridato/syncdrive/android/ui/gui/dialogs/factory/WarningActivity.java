package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;

import javax.inject.Inject;

/**
 * Full screen warning. The texts come from the extras TITLE, HEAD, BODY (string resource ids) or
 * TITLE_FULL, HEAD_FULL, BODY_FULL (text); BUTTON names the button text. Closing it with the
 * button gives RESULT_OK, then DO_EXIT closes the app, do_intent_activity_manager_exit ends the
 * launch authentication, and BACK_TO_MAIN returns to the main menu.
 */
public class WarningActivity extends BaseActivity implements View.OnClickListener {

    @Inject
    IntentActivityManager mIntentActivityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warning_dialog);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        DialogTitle title = (DialogTitle) findViewById(R.id.warning_title);
        if (extras.getInt("TITLE") != 0) {
            title.setTitle(extras.getInt("TITLE"));
            title.setVisibility(View.VISIBLE);
        } else if (extras.getString("TITLE_FULL") != null) {
            title.setTitle(extras.getString("TITLE_FULL"));
            title.setVisibility(View.VISIBLE);
        }
        bindText(R.id.warning_head, extras, "HEAD");
        bindText(R.id.warning_body, extras, "BODY");
        int buttonResId = extras.getInt("BUTTON");
        DialogButtons buttons = (DialogButtons) findViewById(R.id.bW);
        buttons.setPositiveButton(getString(buttonResId != 0 ? buttonResId : R.string.warning_ok), this);
    }

    private void bindText(int viewId, Bundle extras, String key) {
        TextView view = (TextView) findViewById(viewId);
        if (extras.getInt(key) != 0) {
            view.setText(extras.getInt(key));
            view.setVisibility(View.VISIBLE);
        } else if (extras.getString(key + "_FULL") != null) {
            view.setText(extras.getString(key + "_FULL"));
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A warning may show in any application state, for example while the app starts or exits.
     */
    @Override
    protected boolean isApplicationStateValidForActivity(ApplicationState state) {
        return true;
    }

    /**
     * Whether back just closes the warning (RESULT_CANCELED). When not, back acts as the button.
     */
    protected boolean isCancelable() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isCancelable()) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                onClick(null);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        setResult(RESULT_OK);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        if (extras.getBoolean("do_intent_activity_manager_exit", false)) {
            mIntentActivityManager.exitApp();
        }
        if (extras.getBoolean("DO_EXIT", false)) {
            setExited(true);
            mApiConfigManager.updateApplicationState(ApplicationState.EXITING);
            SyncDrive.sendAppExitBroadcast(this);
        } else if (extras.getBoolean("BACK_TO_MAIN", false)) {
            Intent intent = new Intent(this, MainMenuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}
