package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.bridato.syncdrive.android.ui.R;

/**
 * The profile editor's "add another" chooser: it lists the kinds of entry a profile takes and,
 * once one is picked, reopens the editor, which starts with a blank phone and email row.
 * Backing out closes the chooser without reopening the editor.
 */
public class MultiOptionAdd extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setItems(R.array.profile_add_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MultiOptionAdd.this, ProfileDetailInformation.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
