package com.vallevel.api.contactsimport;

/**
 * Keys of the information sent with a contacts import state.
 */
public enum ContactsImportStateKey {
    ERROR_CODE,
    ITEMS_COUNT,
    ITEMS_IMPORTED,
    ITEMS_NOT_IMPORTED,
    ITEMS_PARTIALLY_IMPORTED,
    ITEM_DISPLAY_NAME,
    ITEM_POSITION
}
