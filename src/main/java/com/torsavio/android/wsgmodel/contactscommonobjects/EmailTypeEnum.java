package com.torsavio.android.wsgmodel.contactscommonobjects;

/**
 * Kinds of contact email address.
 */
public enum EmailTypeEnum {
    PERSONAL, BUSINESS, OTHER
}
