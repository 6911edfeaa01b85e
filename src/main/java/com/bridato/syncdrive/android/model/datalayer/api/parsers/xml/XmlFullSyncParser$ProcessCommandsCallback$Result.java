/*
 * Lists the outcomes a batch callback can report back to the full-sync parser.
 */
package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

public enum XmlFullSyncParser$ProcessCommandsCallback$Result {
    IGNORED,
    PROCESSED,
    CANCELED;

}
