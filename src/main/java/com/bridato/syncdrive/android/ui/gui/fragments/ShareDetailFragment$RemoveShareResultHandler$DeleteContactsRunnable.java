/*
 * Removes local rows tied to a removed share: first contacts, then groups, each where share_uid
 * equals the share's content token. RemoveShareResultHandler.onSuccess runs it on a new thread
 * when delete_share_contacts_on_remove is set.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;

import com.torsavio.android.sync.provider.ContactsCloud;
import com.minonia.util.Log;

class ShareDetailFragment$RemoveShareResultHandler$DeleteContactsRunnable implements Runnable {
    final ShareDetailFragment$RemoveShareResultHandler resultHandler;
    final Activity adjustedActivity;

    ShareDetailFragment$RemoveShareResultHandler$DeleteContactsRunnable(final ShareDetailFragment$RemoveShareResultHandler handler, final Activity adjustedActivity) {
        resultHandler = handler;
        this.adjustedActivity = adjustedActivity;
    }
    @Override
    public void run() {
        try {
            // The token is passed as a bound selection argument; when no rows match, the delete
            // simply removes nothing.
            this.adjustedActivity.getContentResolver().delete(ContactsCloud.Contacts.CONTENT_URI,
                    "share_uid = ? ", new String[]{
                            resultHandler.item.getContentToken()
                    });
        } catch (IllegalArgumentException ilae) {
            final Log mLog = resultHandler.fragment.mLog;
            // ignore and move on to next table
        } catch (Exception sqle) {
            final Log mLog2 = resultHandler.fragment.mLog;
            // ignore and move on to next table
        }
        // Runs whatever happened in the first delete, since all of that delete's exceptions are
        // caught. Failures here are swallowed as well and never reach the caller.
        try {
            this.adjustedActivity.getContentResolver().delete(ContactsCloud.Groups.CONTENT_URI,
                    "share_uid = ? ", new String[]{
                            resultHandler.item.getContentToken()
                    });
        } catch (IllegalArgumentException ilae2) {
            final Log mLog3 = resultHandler.fragment.mLog;
        } catch (Exception sqle2) {
            final Log mLog4 = resultHandler.fragment.mLog;
        }
    }


}
