package com.minonia.mct.sdk.interfaces;

/**
 * The device-to-device content transfer of the process; Mct.getInstance() gives it.
 */
public interface MobileContentTransfer {
}
