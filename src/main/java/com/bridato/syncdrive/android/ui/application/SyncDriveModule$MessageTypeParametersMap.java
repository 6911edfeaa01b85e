/*
 * Maps each of the three message types, call, SMS and MMS, to its parameters, filled in once by
 * the constructor. Since this is a plain HashMap, callers can still add, replace or remove entries
 * later, while the three fields keep the original objects.
 */
package com.bridato.syncdrive.android.ui.application;

import com.bridato.syncdrive.android.model.util.sync.mm.MessageTypeParameters;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;

import java.util.HashMap;

class SyncDriveModule$MessageTypeParametersMap extends HashMap<MessageType, MessageTypeParameters> {
    final SyncDriveModule syncDriveModule;
    final MessageTypeParameters callMessageTypeParameters;
    final MessageTypeParameters smsMessageTypeParameters;
    final MessageTypeParameters mmsMessageTypeParameters;
    
    SyncDriveModule$MessageTypeParametersMap(final SyncDriveModule syncDriveModule, final MessageTypeParameters callMessageTypeParameters, final MessageTypeParameters smsMessageTypeParameters, final MessageTypeParameters mmsMessageTypeParameters) {
        this.syncDriveModule = syncDriveModule;
        this.callMessageTypeParameters = callMessageTypeParameters;
        this.smsMessageTypeParameters = smsMessageTypeParameters;
        this.mmsMessageTypeParameters = mmsMessageTypeParameters;
        // A null argument is stored as a null value, so get returns null for that type just as it
        // would for an absent key; one object passed for two types is shared between them.
        this.put(MessageType.CALL, callMessageTypeParameters);
        this.put(MessageType.SMS, smsMessageTypeParameters);
        this.put(MessageType.MMS, mmsMessageTypeParameters);
    }
}
