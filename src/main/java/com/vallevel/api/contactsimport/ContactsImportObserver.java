package com.vallevel.api.contactsimport;

import java.util.Map;

/**
 * Listener of contacts import states.
 */
public interface ContactsImportObserver {

    void onImportState(ContactsImportState state, Map<ContactsImportStateKey, Object> params);
}
