package com.minonia.storage.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * An object input stream that stays listed in its collection while it is open.
 */
public class ObjectInputStream extends java.io.ObjectInputStream {
    private final StreamInputCollection items;

    public ObjectInputStream(StreamInputCollection items, InputStream input) throws IOException {
        super(input);
        this.items = items;
        items.add(this);
    }

    @Override
    public void close() throws IOException {
        items.remove(this);
        super.close();
    }
}
