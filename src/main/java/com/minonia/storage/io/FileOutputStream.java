/*
 * Opens a file for writing and keeps it listed in a shared collection of open output streams until
 * it is closed. Each constructor ends in the three-argument one.
 */
package com.minonia.storage.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A file output stream that stays listed in its collection while it is open.
 */
public class FileOutputStream extends java.io.FileOutputStream {
    private final StreamOutputCollection items;

    public FileOutputStream(StreamOutputCollection items, File file) throws FileNotFoundException {
        this(items, file, false);
    }

    public FileOutputStream(StreamOutputCollection items, File file, boolean append) throws FileNotFoundException {
        // The stream is added only after the file opened, so a failing open leaves the collection
        // unchanged. With append false, the file is truncated.
        super(file, append);
        this.items = items;
        items.add(this);
    }

    public FileOutputStream(StreamOutputCollection items, String name) throws FileNotFoundException {
        this(items, new File(name), false);
    }

    @Override
    public void close() throws IOException {
        // The stream is removed before the real close, so it leaves the collection even when
        // closing throws.
        items.remove(this);
        super.close();
    }
}
