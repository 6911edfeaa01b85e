package com.minonia.thumbnails;

import com.minonia.util.Log;

/** Frees the pooled decode buffers of the thumbnail loaders. */
class CleanerRunnable implements Runnable {
    private final Log log;

    CleanerRunnable(Log log) {
        this.log = log;
    }

    @Override
    public void run() {
        BufferedBitmapDecoder.clearPool(log);
    }
}
