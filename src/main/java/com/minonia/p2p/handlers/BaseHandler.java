/*
 * Holds shared static state for handlers, a public counter and the device SDK level, plus a nested
 * input stream and an empty callback interface.
 */
package com.minonia.p2p.handlers;

import java.io.FilterInputStream;

abstract public class BaseHandler {

    public static int counter = 0;
    /** The device's SDK level, published by the transfer screens. */
    public static int androidSdkVersion;

    /**
     * Built over no underlying stream, since null is passed to super; each read overload returns
     * -1, so a caller sees end of stream on its first read.
     */
    static class TimedInputStream extends FilterInputStream {

        @Override
        public int read(byte[] buffer) {
            return -1;
        }

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) {
            return -1;
        }

        @Override
        public int read() {
            return -1;
        }

        protected TimedInputStream() {
            super(null);
        }
    }

    public interface ICompatibilityCallback {
    }
}
