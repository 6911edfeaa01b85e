/*
 * Shows a dialog that cannot be dismissed, with a title, a message and one primary button. onClick
 * sends the app-wide exit broadcast only when the clicked view's id is R.id.oL. onBackPressed is
 * overridden with an empty body, so the back key does nothing.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;

public class ServerTransferStoppedActivity extends BaseActivity implements View.OnClickListener {

    protected void onCreate(Bundle b) {

        super.onCreate(b);

        setContentView( R.layout.aP );

        DialogTitle title = (DialogTitle) findViewById(R.id.oh);
        title.setTitleText(R.string.ll);

        TextView message = (TextView) findViewById(R.id.eg);
        message.setText(R.string.mm);

        DialogButtons buttons = (DialogButtons) findViewById(R.id.bW);

        buttons.setPrimaryButton(getString(R.string.oc), this);
    }

    @Override
    public void onClick(View v) {

        // Clicks on any other view are ignored, and the activity does not finish itself here.
        if (v.getId() == R.id.oL) {

            SyncDrive.sendAppExitBroadcast(getApplicationContext());
        }
    }

    @Override
    public void onBackPressed() {
     //   Disables backpressed so dialog cannot be escaped.
    }
}
