/*
 * Warning screen that fills an optional title, heading and body from intent extras and offers two
 * buttons. One button opens UploadMediaActivity and the other returns to the main menu. Every
 * button click, and the back key, finishes this activity.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.activities.UploadMediaActivity;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;

public class NoContentWarningActivity extends BaseActivity implements View.OnClickListener {
    private boolean useTabletUi;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aP);
        this.useTabletUi = showTabletUI();
        DialogTitle title = (DialogTitle) findViewById(R.id.oh);
        // The extras must be present. A non-zero resource id is used before the full-text string,
        // and with neither the view keeps the visibility set in its layout.
        int titleResId = getIntent().getExtras().getInt("TITLE");
        String titleText = getIntent().getExtras().getString("TITLE_FULL");
        if (titleResId != 0) {
            title.setTitle(titleResId);
            title.setVisibility(View.VISIBLE);
        } else if (titleText != null) {
            title.setTitle(titleText);
            title.setVisibility(View.VISIBLE);
        }
        bindOptionalText(R.id.eg, "HEAD", "HEAD_FULL");
        bindOptionalText(R.id.eh, "BODY", "BODY_FULL");
        DialogButtons buttons = (DialogButtons) findViewById(R.id.bW);
        buttons.setPositiveButton(getString(R.string.yv), this);
        buttons.setNegativeButton(getString(R.string.nu), this);
    }

    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Back goes to the main menu rather than to the previous
        // screen.
        if (keycode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keycode, event);
        }
        returnToMainMenu();
        finish();
        return true;
    }

    /**
     * Same rule as the title, resource id first and then text: BODY=0 with BODY_FULL="No files"
     * shows "No files".
     */
    private void bindOptionalText(int tvId, String resIdKey, String textKey) {
        TextView v = (TextView) findViewById(tvId);
        int resId = getIntent().getExtras().getInt(resIdKey);
        String text = getIntent().getExtras().getString(textKey);
        if (resId != 0) {
            v.setText(resId);
            v.setVisibility(View.VISIBLE);
        } else if (text != null) {
            v.setText(text);
            v.setVisibility(View.VISIBLE);
        }
    }

    private void returnToMainMenu() {
        Intent i = new Intent(this, MainMenuActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears the activities stacked above an existing MainMenuActivity
        // rather than piling a new copy on top of them.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Button ids are compared directly, so a click on any other view still finishes the activity.
     * The upload screen receives the tablet flag read in onCreate under use_dialog_theme.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.oL) {
            Intent intent = new Intent(this, UploadMediaActivity.class);
            intent.putExtra("use_dialog_theme", this.useTabletUi);
            startActivity(intent);
        } else if (v.getId() == R.id.oJ) {
            returnToMainMenu();
        }
        finish();
    }
}
