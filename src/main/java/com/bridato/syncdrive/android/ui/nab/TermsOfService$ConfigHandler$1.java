package com.bridato.syncdrive.android.ui.nab;

import com.bridato.syncdrive.android.ui.R;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.nab.util.NabCustomAlertDialogBuilder;

/**
 * Hides the spinner and shows a dialog whose only button dismisses it and finishes the activity.
 */
class TermsOfService$ConfigHandler$1 implements Runnable {
    final TermsOfService$ConfigHandler handler;
    final TermsOfService service;

    TermsOfService$ConfigHandler$1(TermsOfService$ConfigHandler handler, TermsOfService termsOfService) {
        this.handler = handler;
        this.service = termsOfService;
    }

    @Override
    public void run() {
        this.service.setProgressBarIndeterminateVisibility(false);
        // setPadding takes raw pixels, so 20/15 is not scaled for screen density.
        TextView positiveTextView = new TextView(this.service.getApplicationContext());
        positiveTextView.setPadding(20, 15, 20, 15);
        positiveTextView.setText(this.service.getString(R.string.eE));
        NabCustomAlertDialogBuilder alertDialogBuilder = new NabCustomAlertDialogBuilder(this.service);
        alertDialogBuilder.setTitle(R.string.fm);
        alertDialogBuilder.setView(positiveTextView);
        alertDialogBuilder.setPositiveButton(R.string.oc, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                service.finish();
            }
        });
        // Touching outside cannot close the dialog, so the user can leave only through the button,
        // which also finishes the activity.
        alertDialogBuilder.setCanceledOnTouchOutside(false);
        alertDialogBuilder.show();
    }
}
