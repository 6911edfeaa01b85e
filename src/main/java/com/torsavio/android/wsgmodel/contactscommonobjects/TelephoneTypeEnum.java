package com.torsavio.android.wsgmodel.contactscommonobjects;

/**
 * Kinds of contact telephone number, used as phone labels.
 */
public enum TelephoneTypeEnum {
    HOME, MOBILE, BUSINESS, BUSINESS_FAX, HOME_FAX, PAGER, OTHER, CALLBACK
}
