package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

/**
 * Cancelling an information dialog also closes a progress indicator still shown for it.
 */
class ContactsViewPager$InfoDialogCancelListener implements DialogInterface.OnCancelListener {

    final ContactsViewPager pager;

    ContactsViewPager$InfoDialogCancelListener(final ContactsViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        pager.mDialogFactory.dismissDialogOnUiThread(pager, pager.transparentProgressDialog);
    }
}
