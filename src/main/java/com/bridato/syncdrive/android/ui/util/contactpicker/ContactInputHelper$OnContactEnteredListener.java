/*
 * Callbacks for a contact accepted from the input field, and for typed text that forms a valid
 * email.
 */
package com.bridato.syncdrive.android.ui.util.contactpicker;

import com.minonia.containers.contacts.ContactData;

public interface ContactInputHelper$OnContactEnteredListener {
    public void onContactEntered(ContactData contactData);

    public void onContactTyped();
}
