package com.bridato.syncdrive.android.ui.gui.activities;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the cloud contact accounts and reloads the account list when they change.
 */
class ContactsViewPager$ContactAccountsObserver extends ContentObserver {

    final ContactsViewPager pager;

    ContactsViewPager$ContactAccountsObserver(final ContactsViewPager pager, final Handler handler) {
        super(handler);
        this.pager = pager;
    }

    @Override
    public void onChange(boolean selfChange) {
        pager.loadAccounts();
    }
}
