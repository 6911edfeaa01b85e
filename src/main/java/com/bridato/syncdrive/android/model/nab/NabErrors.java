package com.bridato.syncdrive.android.model.nab;

/** How the last contacts sync ended. */
public enum NabErrors {
    CONTACT_SYNC_STATUS_SUCCEEDED,
    CONTACT_SYNC_STATUS_CANCELLED,
    CONTACT_SYNC_STATUS_FAILED
}
