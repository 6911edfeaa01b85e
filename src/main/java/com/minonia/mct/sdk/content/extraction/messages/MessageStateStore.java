package com.minonia.mct.sdk.content.extraction.messages;

/**
 * Remembers which messages of one type were backed up (or restored), so that a later backup
 * sends only new messages and deletes on the server those gone from the device.
 */
public interface MessageStateStore {

    /** Iterates over the stored states; close it when done. */
    interface MessageStateIterator {
        boolean hasNext();

        MessageState next();

        void close();
    }

    /** Reads the device ids of all stored states into memory, for quick lookups by findState. */
    void loadMessageIds();

    /** Loads the ids if not loaded yet, before restored messages are checked and stored. */
    void beginRestore();

    /** The state of the message with the given device id, or null. */
    MessageState findState(String id);

    MessageStateIterator getStateIterator();

    /** Stores the state, replacing any state of the same device id. */
    void putState(MessageState state);

    /** Removes the state of the message that has the given server id. */
    void removeState(String uuid);
}
