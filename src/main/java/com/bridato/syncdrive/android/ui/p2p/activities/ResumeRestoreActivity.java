/*
 * Shows a dialog with a title and two buttons. Both buttons call this activity's onClick, which
 * closes the dialog whichever one is pressed.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;

public class ResumeRestoreActivity extends Activity implements View.OnClickListener {

    protected void onCreate(Bundle b) {

        super.onCreate(b);

        setContentView(R.layout.aP);

        DialogTitle title = (DialogTitle) findViewById(R.id.oh);
        title.setTitleText(R.string.mj);

        findViewById(R.id.eg);
        DialogButtons buttons = (DialogButtons) findViewById(R.id.bW);
        // The same listener is used for both buttons, so onClick does not need to tell them apart.
        buttons.setSecondaryButton(getString(R.string.mh), this);
        buttons.setPrimaryButton(getString(R.string.mi), this);
    }

    @Override
    public void onClick(View v) {

        // Either button closes the dialog
        v.getId();

        finish();
    }
}
