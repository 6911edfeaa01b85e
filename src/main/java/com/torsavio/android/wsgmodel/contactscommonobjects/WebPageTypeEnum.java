package com.torsavio.android.wsgmodel.contactscommonobjects;

/**
 * Kinds of contact web page.
 */
public enum WebPageTypeEnum {
    PERSONAL, BUSINESS, OTHER
}
