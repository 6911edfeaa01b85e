package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;

import java.util.HashMap;
import java.util.Map;

/**
 * Confirm handler of the dedupe dialog: a forced full sync runs first, and its SYNCHRONIZE result
 * starts DEDUPE (dedupePending).
 */
class ContactsViewPager$DedupeConfirmClickListener implements DialogInterface.OnClickListener {

    final ContactsViewPager pager;

    ContactsViewPager$DedupeConfirmClickListener(final ContactsViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        pager.dedupePending = true;
        pager.transparentProgressDialog.setCancelable(false);
        pager.transparentProgressDialog.show();
        Map<String, Object> hm = new HashMap<String, Object>();
        hm.put("FORCEFULL_SYNC", true);
        pager.mNabManager.getSyncManager().synchronize(hm, pager);
    }
}
