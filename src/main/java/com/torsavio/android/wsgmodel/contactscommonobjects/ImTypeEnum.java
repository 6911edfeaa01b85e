package com.torsavio.android.wsgmodel.contactscommonobjects;

/**
 * Instant messaging services of a contact.
 */
public enum ImTypeEnum {
    AIM, MSN, YAHOO, SKYPE, GOOGLE_TALK, ICQ, JABBER
}
