/*
 * Watches the raw contacts table and calls onContactsChanged once for each content-change
 * notification. onRegister registers on RawContacts.CONTENT_URI, and stop() relies on the
 * inherited onUnregister to remove the registration.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.observers;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import com.minonia.util.Log;

public class ContactsObserver extends Observer {
    final ContactsObserver.Callback callback;
    static final String tag;

    static {
        tag = ContactsObserver.class.getSimpleName();
    }

    public ContactsObserver(Context context, Log log, final ContactsObserver.Callback callback) {
        super(context, log);
        this.callback = callback;
    }

    @Override
    public void onChange(boolean selfChange) {
        new StringBuilder("onChange ").append(selfChange);
        this.callback.onContactsChanged();
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        new StringBuilder("onChange ").append(selfChange).append(" ").append(uri);
        this.callback.onContactsChanged();
    }

    @Override
    protected final void onRegister() {
        // With notifyForDescendants false, delivery is limited to notifications for this URI
        // itself or its ancestors. Notifications sent only for a single raw contact's URI do not
        // arrive.
        this.context.getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, false, this);
    }

    public interface Callback {
        void onContactsChanged();
    }
}
