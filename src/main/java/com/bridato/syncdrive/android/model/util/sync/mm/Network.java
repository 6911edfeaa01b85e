package com.bridato.syncdrive.android.model.util.sync.mm;

/** Whether the message backup may use the network the device is on now. */
public interface Network {

    boolean isAllowed();
}
