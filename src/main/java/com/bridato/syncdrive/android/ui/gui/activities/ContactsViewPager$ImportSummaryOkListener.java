package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

/**
 * OK of the import summary: closes it and reloads the shown page, which now holds the imported
 * contacts.
 */
class ContactsViewPager$ImportSummaryOkListener implements DialogInterface.OnClickListener {

    final ContactsViewPager pager;

    ContactsViewPager$ImportSummaryOkListener(final ContactsViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        pager.fragmentAdapter.refreshCurrentFragment();
    }
}
