/*
 * Declares an empty interface that ContactExportVcardImpl implements without any methods.
 */
package com.vallevel.transfer.client;

public interface ContactExportVcard { 
 
}
