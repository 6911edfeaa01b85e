/*
 * Implements the member-less ContactExportVcard, holding only a class-name-based log prefix.
 */
package com.vallevel.transfer.client;

public class ContactExportVcardImpl implements ContactExportVcard {
 private static final String logTag = ContactExportVcardImpl.class.getSimpleName() + " - ";
 
}
