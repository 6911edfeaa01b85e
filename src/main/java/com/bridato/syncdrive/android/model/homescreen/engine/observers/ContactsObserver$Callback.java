package com.bridato.syncdrive.android.model.homescreen.engine.observers;

/**
 * Notified when the raw contacts URI reports a change.
 */
public interface ContactsObserver$Callback {
    void onContactsChanged();
}
