package com.torsavio.android.wsgmodel.addressbook;

/**
 * An address book endpoint associated with a contact. Contact only keeps a list of them.
 */
public class EndpointAssoc {
}
