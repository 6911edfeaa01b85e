package com.minonia.mct.sdk;

import com.minonia.mct.sdk.interfaces.MobileContentTransfer;

/**
 * Holds the one MobileContentTransfer of the process.
 */
public final class Mct implements MobileContentTransfer {

    private static final Mct INSTANCE = new Mct();

    private Mct() {
    }

    public static MobileContentTransfer getInstance() {
        return INSTANCE;
    }
}
