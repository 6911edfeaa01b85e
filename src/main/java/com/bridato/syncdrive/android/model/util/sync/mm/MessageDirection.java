package com.bridato.syncdrive.android.model.util.sync.mm;

/** The direction a message's "direction" field names: received (IN) or sent (OUT). */
enum MessageDirection {
    IN, OUT
}
