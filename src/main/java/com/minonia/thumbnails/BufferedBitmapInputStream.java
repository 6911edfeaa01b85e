package com.minonia.thumbnails;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * A buffered stream whose source can be swapped, so that one buffer serves many decodes: bind it
 * to the next source with setInputStream and drop the old bytes with resetBuffer.
 */
class BufferedBitmapInputStream extends BufferedInputStream implements Poolable<BufferedBitmapInputStream> {

    BufferedBitmapInputStream(InputStream in, int size) {
        super(in, size);
    }

    final synchronized void setInputStream(InputStream in) {
        this.in = in;
    }

    final void setStream(InputStream in) {
        setInputStream(in);
    }

    /** Forgets the buffered bytes and the mark of the previous source. */
    final synchronized void resetBuffer() {
        count = 0;
        pos = 0;
        markpos = -1;
        marklimit = 0;
    }
}
