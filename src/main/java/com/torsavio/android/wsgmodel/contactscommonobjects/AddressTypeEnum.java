package com.torsavio.android.wsgmodel.contactscommonobjects;

/**
 * Kinds of contact address.
 */
public enum AddressTypeEnum {
    HOME, BUSINESS, OTHER
}
