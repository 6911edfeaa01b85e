/*
 * Confirms a contact import. On the positive button it resets the activity's import bookkeeping,
 * shows the progress dialog and starts the import, whose outcome comes back through
 * ContactsActivity.onNabCallSuccess.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.ui.R;

import java.util.HashMap;

class ConfirmImportClickListener implements DialogInterface.OnClickListener{
    
    final ContactsActivity activity;

    ConfirmImportClickListener(ContactsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // do the import
        activity.baselineContactCount = -1;
        // Makes the later DEDUPE callback ask for the contact count, so the number imported can be
        // reported.
        activity.contactCountRequested = true;
        dialog.dismiss();
        activity.showNabProgressDialog(activity.getString(R.string.jp), false);
        final HashMap<String, Object> updateCheck = new HashMap<>();
        activity.mNabManager.importData(updateCheck, activity);
    }
}
