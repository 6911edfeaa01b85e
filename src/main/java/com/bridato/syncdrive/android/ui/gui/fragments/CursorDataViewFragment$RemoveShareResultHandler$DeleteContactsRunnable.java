/*
 * Deletes from the contacts provider the contacts, then the groups, whose share_uid matches the
 * removed item's content token. Each delete has its own try block, so a failure on contacts still
 * lets the groups delete run. Errors are caught and not rethrown. The remove-share result handler
 * starts this on a new thread.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;

import com.torsavio.android.sync.provider.ContactsCloud;
import com.minonia.util.Log;

class CursorDataViewFragment$RemoveShareResultHandler$DeleteContactsRunnable implements Runnable {
    final CursorDataViewFragment$RemoveShareResultHandler resultHandler;
    final Activity activity;

    CursorDataViewFragment$RemoveShareResultHandler$DeleteContactsRunnable(CursorDataViewFragment$RemoveShareResultHandler resultHandler, Activity activity) {
        this.resultHandler = resultHandler;
        this.activity = activity;
    }

    @Override
    public void run() {
        // drop the contacts and groups that came with the removed share
        try {
            // The token is bound as a selection argument rather than placed inside the where
            // clause text.
            this.activity.getContentResolver().delete(ContactsCloud.Contacts.CONTENT_URI, "share_uid = ? ", new String[]{this.resultHandler.contentItem.getContentToken()});
        } catch (IllegalArgumentException e) {
            Log log = this.resultHandler.fragment.mLog;
        } catch (Exception e) {
            Log log = this.resultHandler.fragment.mLog;
        }

        // This runs even when the contacts delete threw, because that exception was caught above.
        try {
            this.activity.getContentResolver().delete(ContactsCloud.Groups.CONTENT_URI, "share_uid = ? ", new String[]{this.resultHandler.contentItem.getContentToken()});
        } catch (IllegalArgumentException e) {
            Log log = this.resultHandler.fragment.mLog;
        } catch (Exception e) {
            Log log = this.resultHandler.fragment.mLog;
        }

    }
}
