/*
 * Value type whose constructors take no action and whose toString returns null.
 */
package com.minonia.p2p.utilities;

public class QRCode {

    public QRCode() {
    }

    public QRCode(byte value) {
    }

    @Override
    public String toString() {
        return null;
    }
}
