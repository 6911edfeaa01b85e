package com.minonia.storage.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A random access file that stays listed in its collection while it is open.
 */
public class RandomAccessFile extends java.io.RandomAccessFile {
    private final StreamRandomAccessCollection items;

    public RandomAccessFile(StreamRandomAccessCollection items, File file, String mode) throws FileNotFoundException {
        super(file, mode);
        this.items = items;
        items.add(this);
    }

    @Override
    public void close() throws IOException {
        items.remove(this);
        super.close();
    }
}
