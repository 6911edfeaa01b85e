/*
 * Forwards contacts-import state changes from the SDK to a caller's progress listener, and reports
 * the end of the import once through the owning service's shared observer field. The constructor
 * registers the listener with the SDK contacts import, so it must be built before the import
 * starts. START_IMPORT stores the item count, and SENDING_ITEMS passes that count with the current
 * position and display name to the progress listener. END_IMPORT unregisters the listener, turns
 * the SDK return code and counters into an OperationResult, delivers it, and clears the observer.
 */
package com.minonia.syncdrive.android.nab.vox;

import com.vallevel.api.contactsimport.ContactsImportException;
import com.vallevel.api.contactsimport.ContactsImportObserver;
import com.vallevel.api.contactsimport.ContactsImportRetCode;
import com.vallevel.api.contactsimport.ContactsImportState;
import com.vallevel.api.contactsimport.ContactsImportStateKey;
import com.minonia.syncdrive.android.nab.api.IContactsImportProgressListener;
import com.minonia.syncdrive.android.nab.api.OperationResult;

import java.util.HashMap;
import java.util.Map;

class NabServiceImpl$ContactImportListener implements ContactsImportObserver {
    /**
     * Item count from START_IMPORT; it stays 0 until that state arrives, so any earlier progress
     * report shows a total of 0.
     */
    long total;
    IContactsImportProgressListener progressListener;

    public NabServiceImpl$ContactImportListener(NabServiceImpl service,
            IContactsImportProgressListener progressCallback) {
        this.nabService = service;
        total = 0;
        progressListener = progressCallback;
        try {
            new StringBuilder("register ContactImportListener: ").append(this);
            nabService.sdkAccess.getContactsImport().registerObserver(this);
        } catch (final ContactsImportException e) {
            // registration failure ends the operation with an error result
            if (nabService.observer != null) {
                final OperationResult result = new OperationResult();
                // Result code 3 is the failure code used across these classes; 0 is success.
                result.setResultCode(3);
                result.setExtras(new HashMap<String, Object>());
                nabService.observer.onEnd(result);
                // Clearing the shared observer makes onEnd fire at most once per operation,
                // because every later path checks it for null first.
                nabService.observer = null;
            }
        }
    }

    @Override
    public void onImportState(ContactsImportState state, Map<ContactsImportStateKey, Object> params) {
        new StringBuilder("onImportState, state = ").append(state);
        switch (state) {
        case START_IMPORT: {
                if (params != null) {
                    // ITEMS_COUNT must be present as a Long, since unboxing a missing value into
                    // the long field throws NullPointerException.
                    total = (Long) params.get(ContactsImportStateKey.ITEMS_COUNT);
                }
                break;
            }
        case SENDING_ITEMS: {
                if (params != null) {
                    progressListener.onProgress(total, (Long) params
                            .get(ContactsImportStateKey.ITEM_POSITION), (String) params
                            .get(ContactsImportStateKey.ITEM_DISPLAY_NAME));
                    new StringBuilder("onImportState SENDING_ITEMS : Total: ")
                            .append(total).append(" position: ").append(
                                    (Long) params.get(ContactsImportStateKey.ITEM_POSITION))
                            .append(" display name: ")
                            .append((String) params.get(ContactsImportStateKey.ITEM_DISPLAY_NAME));
                }
                break;
            }
        case END_IMPORT: {
                try {
                    // Unregistering happens even when params is null, so this listener gets no
                    // more callbacks after the import ends.
                    nabService.sdkAccess.getContactsImport().unregisterObserver(this);
                } catch (final ContactsImportException e) {
                    // unregistration failure is ignored
                }

                // With null params no result is built, and the observer stays set.
                if (params != null) {
                    final OperationResult result = new OperationResult();
                    // Any return code other than OK, including a missing one, gives failure code
                    // 3.
                    if ((ContactsImportRetCode) params.get(ContactsImportStateKey.ERROR_CODE) == ContactsImportRetCode.OK) {
                        result.setResultCode(0);
                    } else {
                        result.setResultCode(3);
                    }

                    // The SDK counters are copied as they are; a key missing from params becomes a
                    // null entry under its string key.
                    Map<String, Object> extras = new HashMap<String, Object>();
                    extras.put("nab_contacts_to_import",
                            params.get(ContactsImportStateKey.ITEMS_COUNT));
                    extras.put("nab_contacts_imported",
                            params.get(ContactsImportStateKey.ITEMS_IMPORTED));
                    extras.put("nab_contacts_partially_imported",
                            params.get(ContactsImportStateKey.ITEMS_PARTIALLY_IMPORTED));
                    extras.put("nab_contacts_not_imported",
                            params.get(ContactsImportStateKey.ITEMS_NOT_IMPORTED));
                    result.setExtras(extras);

                    if (nabService.observer != null) {
                        nabService.observer.onEnd(result);
                        nabService.observer = null;
                    }
                }
                break;
            }
        default:
            break;
        }
    }
    
    /**
     * Set in the constructor before registration, so callbacks always see the owning service.
     */
    final NabServiceImpl nabService;
}
