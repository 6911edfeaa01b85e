package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

/**
 * Cancelling the import question starts no import.
 */
class ContactsViewPager$12 implements DialogInterface.OnCancelListener {

    final ContactsViewPager pager;

    ContactsViewPager$12(final ContactsViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        pager.importRequested = false;
    }
}
