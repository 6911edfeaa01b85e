/*
 * Each broadcast closes both of the pager's progress dialogs, the transparent one and the regular
 * one, and then reloads the visible page.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A finished contacts send: the progress indicators close and the shown page reloads.
 */
class ContactsViewPager$SyncFinishedReceiver extends BroadcastReceiver {

    final ContactsViewPager pager;

    ContactsViewPager$SyncFinishedReceiver(final ContactsViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both are dismissed because the finished operation may have been running behind either
        // one.
        pager.mDialogFactory.dismissDialogOnUiThread(pager, pager.transparentProgressDialog);
        pager.mDialogFactory.dismissDialogOnUiThread(pager, pager.progressDialog);
        // The reload comes after the dismissals, so the page is rebuilt with the data the send
        // left behind.
        pager.fragmentAdapter.refreshCurrentFragment();
    }
}
