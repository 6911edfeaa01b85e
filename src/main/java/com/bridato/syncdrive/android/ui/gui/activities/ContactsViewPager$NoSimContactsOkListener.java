package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

/**
 * OK of an information dialog: it only closes the dialog.
 */
class ContactsViewPager$NoSimContactsOkListener implements DialogInterface.OnClickListener {

    final ContactsViewPager pager;

    ContactsViewPager$NoSimContactsOkListener(final ContactsViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
