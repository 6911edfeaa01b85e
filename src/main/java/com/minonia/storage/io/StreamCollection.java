package com.minonia.storage.io;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps every stream that is still open, so that all of them can be closed at once, for example
 * when the SD card is about to be removed. Streams add themselves when opened and remove
 * themselves when closed.
 */
abstract class StreamCollection<T extends Closeable> {
    private final Set<T> streams = new LinkedHashSet<T>();

    public final synchronized void add(T stream) {
        streams.add(stream);
    }

    public final synchronized void remove(T stream) {
        streams.remove(stream);
    }

    public final synchronized int size() {
        return streams.size();
    }

    /**
     * Closes every open stream; a stream that fails to close is dropped all the same.
     */
    public final void closeAll() {
        List<T> copy;
        synchronized (this) {
            copy = new ArrayList<T>(streams);
            streams.clear();
        }
        for (T stream : copy) {
            try {
                stream.close();
            } catch (IOException e) {
                // the stream is unusable either way
            }
        }
    }
}
