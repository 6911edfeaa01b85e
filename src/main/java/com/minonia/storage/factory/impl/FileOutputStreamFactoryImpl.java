package com.minonia.storage.factory.impl;

import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.storage.io.FileOutputStream;
import com.minonia.storage.io.StreamOutputCollection;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Instances of this class to create new {@link FileOutputStream}s.
 */
public class FileOutputStreamFactoryImpl 
             implements FileOutputStreamFactory {
    /**
     * Every stream this factory creates receives this same collection instance.
     */
    private final StreamOutputCollection items;

    /**
     * Creates a new factory for creating {@link FileOutputStream}s.
     * @param streamOutputCollection    the collection of dependencies used
     *                                  to create each {@link FileOutputStream}
     */
    public FileOutputStreamFactoryImpl(StreamOutputCollection streamOutputCollection) {
        this.items = streamOutputCollection;
    }

    @Override
    public final FileOutputStream createFile(File file) 
                                  throws FileNotFoundException {
        // Each call builds a new stream; nothing is cached.
        return new FileOutputStream(this.items, file);
    }

    @Override
    public final FileOutputStream createFileAppend(File file, boolean append) 
                                  throws FileNotFoundException {
        // append is passed through unchanged. LocalFileManagerImpl always passes false, because it
        // only preallocates when its offset is 0.
        return new FileOutputStream(this.items, file, append);
    }

    @Override
    public final FileOutputStream createFileByPath(String name) 
                                  throws FileNotFoundException {
        return new FileOutputStream(this.items, name);
    }
}
