package com.minonia.storage.factory.impl;

import com.minonia.storage.factory.ObjectInputStreamFactory;
import com.minonia.storage.io.ObjectInputStream;
import com.minonia.storage.io.StreamInputCollection;

import java.io.IOException;
import java.io.InputStream;

/**
 * Instances of this class to create new {@link ObjectInputStream}s.
 */
public class ObjectInputStreamFactoryImpl implements ObjectInputStreamFactory {
    /**
     * Every stream this factory creates shares this one collection.
     */
    private final StreamInputCollection items;

    /**
     * Creates a new factory for creating {@link ObjectInputStream}s.
     * @param streamInputCollection    the collection of dependencies used
     *                                 to create each {@link ObjectInputStream}
     */
    public ObjectInputStreamFactoryImpl(StreamInputCollection streamInputCollection) {
        this.items = streamInputCollection;
    }

    @Override
    public final ObjectInputStream createObjectInputStream(InputStream input) 
                                   throws IOException {
        // A new stream is built per call, and any IOException from its constructor reaches the
        // caller unchanged.
        return new ObjectInputStream(this.items, input);
    }
}
