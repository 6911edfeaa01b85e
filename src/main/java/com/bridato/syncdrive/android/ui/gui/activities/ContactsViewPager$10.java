package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

/**
 * Cancelling an information dialog also closes a progress indicator still shown for it.
 */
class ContactsViewPager$10 implements DialogInterface.OnCancelListener {

    final ContactsViewPager pager;

    ContactsViewPager$10(final ContactsViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        pager.mDialogFactory.dismissDialogOnUiThread(pager, pager.transparentProgressDialog);
    }
}
