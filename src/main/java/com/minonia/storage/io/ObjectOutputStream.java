package com.minonia.storage.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An object output stream that stays listed in its collection while it is open.
 */
public class ObjectOutputStream extends java.io.ObjectOutputStream {
    private final StreamOutputCollection items;

    public ObjectOutputStream(StreamOutputCollection items, OutputStream output) throws IOException {
        super(output);
        this.items = items;
        items.add(this);
    }

    @Override
    public void close() throws IOException {
        items.remove(this);
        super.close();
    }
}
