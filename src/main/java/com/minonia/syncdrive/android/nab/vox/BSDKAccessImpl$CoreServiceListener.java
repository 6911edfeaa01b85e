package com.minonia.syncdrive.android.nab.vox;

/**
 * An SDK observer that one BSDKAccessImpl operation registers, and that release unregisters.
 */
abstract class BSDKAccessImpl$CoreServiceListener {
    final BSDKAccessImpl access;

    BSDKAccessImpl$CoreServiceListener(BSDKAccessImpl access) {
        this.access = access;
    }

    public abstract void unregister();
}
