/*
 * Handles the confirm button of the SIM import dialog: it clears the contact baseline, flags the
 * import, swaps the dialog for a progress dialog and starts IMPORT_SIM_CONTACTS with the pager as
 * result handler, whose onNabCallSuccess carries the flow on.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.ui.R;

import java.util.HashMap;
import java.util.Map;

class ContactsViewPager$SimImportConfirmListener implements DialogInterface.OnClickListener {

    final ContactsViewPager pager;

    ContactsViewPager$SimImportConfirmListener(final ContactsViewPager contactsviewpager) {
        pager = contactsviewpager;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Start importing the SIM contacts
        pager.contactCount = -1;
        // Set after onOptionsItemSelected has cleared it, so only this path ends in the import
        // summary.
        pager.importRequested = true;
        dialog.dismiss();
        pager.showNabProgressDialog(pager.getString(R.string.jp), false);
        Map<String, Object> hm = new HashMap<String, Object>();
        pager.mNabManager.getRemoteAccess().execute(NabActions.IMPORT_SIM_CONTACTS, hm, pager);
    }
}
