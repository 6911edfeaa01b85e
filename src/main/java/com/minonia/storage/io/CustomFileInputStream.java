package com.minonia.storage.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A file input stream that stays listed in its collection while it is open.
 */
public class CustomFileInputStream extends java.io.FileInputStream {
    private final StreamInputCollection items;

    public CustomFileInputStream(StreamInputCollection items, File file) throws FileNotFoundException {
        super(file);
        this.items = items;
        items.add(this);
    }

    @Override
    public void close() throws IOException {
        items.remove(this);
        super.close();
    }
}
