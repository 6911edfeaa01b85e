package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

/**
 * Tells whether the content transfer may run on the mobile network the device is on.
 */
public interface NetworkValidator {

    boolean isNetworkAllowed(String url);
}
