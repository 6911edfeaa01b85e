/*
 * Clears the pager's import flag when the import question is cancelled instead of answered with a
 * button.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

/**
 * Cancelling the import question starts no import.
 */
class ContactsViewPager$ImportCancelListener implements DialogInterface.OnCancelListener {

    final ContactsViewPager pager;

    ContactsViewPager$ImportCancelListener(final ContactsViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With the flag false, a later DEDUPE result is not routed to the contact count and import
        // summary.
        pager.importRequested = false;
    }
}
