/*
 * Receives each batch of parsed sync commands and reports whether the batch was processed, ignored
 * or canceled.
 */
package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import com.bridato.lcc.dv.model.Commands;

public interface XmlFullSyncParser$ProcessCommandsCallback {
    XmlFullSyncParser$ProcessCommandsCallback$Result onCommands(Commands commands);
}
