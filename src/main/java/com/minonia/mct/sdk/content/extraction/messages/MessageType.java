package com.minonia.mct.sdk.content.extraction.messages;

/**
 * The kinds of messages that are backed up and restored.
 */
public enum MessageType {
    SMS, MMS, CALL
}
