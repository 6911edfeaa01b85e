package com.minonia.storage.factory;

import com.minonia.storage.io.ObjectInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Instances of this interface may be used to create new 
 * {@link ObjectInputStream}s.
 */
public interface ObjectInputStreamFactory {
    /**
     * Creates ObjectInputStream that reads from the specified InputStream.
     * 
     * @param  input    the input stream to read from.
     * @return          a new ObjectInputStream.
     * @throws IOException if the stream cannot be created.
     */
    ObjectInputStream createObjectInputStream(InputStream input) 
             throws IOException;
}
