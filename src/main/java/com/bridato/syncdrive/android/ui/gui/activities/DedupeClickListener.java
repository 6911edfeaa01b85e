/*
 * Starts duplicate-contact removal once the user confirms. It shows the activity's non-cancelable
 * spinner, forces a full sync and marks dedupe as pending, so the SYNCHRONIZE success callback
 * issues the DEDUPE call.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;

import java.util.HashMap;

class DedupeClickListener implements DialogInterface.OnClickListener{
    
    final ContactsActivity activity;

    DedupeClickListener(ContactsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.transparentProgressDialog.setCancelable(false);
        activity.transparentProgressDialog.show();
        final HashMap<String, Object> updateCheck = new HashMap<>();
        updateCheck.put("FORCEFULL_SYNC",
                true);
        activity.mNabManager.getSyncManager().synchronize(updateCheck, activity);
        // Read by onNabCallSuccess on SYNCHRONIZE and cleared there once DEDUPE is requested.
        activity.dedupePending = true;
        dialog.dismiss();
    }
}
