/*
 * Creates file input streams that register themselves in one shared collection of open input
 * streams, so they can later be closed together. Both factory methods do the same thing.
 */
package com.minonia.storage.factory.impl;

import com.minonia.storage.factory.CustomFileInputStreamFactory;
import com.minonia.storage.io.CustomFileInputStream;
import com.minonia.storage.io.StreamInputCollection;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Instances of this class to create new {@link CustomFileInputStream}s.
 */
public class CustomFileInputStreamFactoryImpl implements CustomFileInputStreamFactory {
    private final StreamInputCollection items;

    public CustomFileInputStreamFactoryImpl(StreamInputCollection streamInputCollection) {
        this.items = streamInputCollection;
    }

    @Override
    public final CustomFileInputStream createInputStream(File file) throws FileNotFoundException {
        // Opening the file throws before the stream adds itself, so a missing file leaves the
        // collection unchanged. Once opened, the stream stays listed until the caller closes it.
        return new CustomFileInputStream(this.items, file);
    }

    @Override
    public final CustomFileInputStream createCustomFileInputStream(File file) throws FileNotFoundException {
        return new CustomFileInputStream(this.items, file);
    }
}
