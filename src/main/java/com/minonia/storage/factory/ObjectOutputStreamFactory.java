package com.minonia.storage.factory;

import com.minonia.storage.io.ObjectOutputStream;

import java.io.OutputStream;

/**
 * Instances of this interface may be used to create new 
 * {@link ObjectOutputStream}s.
 */
public interface ObjectOutputStreamFactory {
    /**
     * Creates ObjectOutputStream that writes to the specified OutputStream.
     * 
     * @param  output  the OutputStream to write to.
     * @return         a new ObjectOutputStream.
     */
    ObjectOutputStream createObjectOutputStream(OutputStream output);
}
