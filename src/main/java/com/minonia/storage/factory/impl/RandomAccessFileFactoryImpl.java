/*
 * Builds random access file streams on demand, passing one shared stream collection, fixed at
 * construction, into each new RandomAccessFile together with the caller's file and mode.
 */
package com.minonia.storage.factory.impl;

import com.minonia.storage.factory.RandomAccessFileFactory;
import com.minonia.storage.io.RandomAccessFile;
import com.minonia.storage.io.StreamRandomAccessCollection;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Instances of this class may be used to create new 
 * {@link RandomAccessFile}s.
 */
public class RandomAccessFileFactoryImpl 
             implements RandomAccessFileFactory {
    private final StreamRandomAccessCollection streamManager;

    public RandomAccessFileFactoryImpl(StreamRandomAccessCollection streamManager) {
        this.streamManager = streamManager;
    }

    @Override
    public final RandomAccessFile createRandomAccessFile(File file, String mode) 
                                      throws FileNotFoundException {
        // Each call constructs a new stream and keeps no reference to it; an exception from the
        // constructor reaches the caller unwrapped.
        return new RandomAccessFile(this.streamManager, file, mode);
    }    
}
