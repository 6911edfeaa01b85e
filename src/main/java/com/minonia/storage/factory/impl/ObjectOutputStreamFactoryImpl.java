package com.minonia.storage.factory.impl;

import com.minonia.storage.factory.ObjectOutputStreamFactory;
import com.minonia.storage.io.ObjectOutputStream;
import com.minonia.storage.io.StreamOutputCollection;

import java.io.OutputStream;

/**
 * Instances of this class to create new {@link ObjectOutputStream}s.
 */
public class ObjectOutputStreamFactoryImpl implements ObjectOutputStreamFactory {
    private final StreamOutputCollection items;

    /**
     * Creates a new factory for creating {@link ObjectOutputStream}s.
     * @param streamOutputCollection    the collection of dependencies used
     *                                  to create each {@link ObjectOutputStream}
     */
    public ObjectOutputStreamFactoryImpl(StreamOutputCollection streamOutputCollection) {
        this.items = streamOutputCollection;
    }

    @Override
    public final ObjectOutputStream createObjectOutputStream(OutputStream output) {
        // The interface declares no checked exceptions, so anything the constructor throws,
        // checked or not, is rethrown as is rather than wrapped.
        try {
            return new ObjectOutputStream(this.items, output);
        } catch (Throwable exc) {
            throw sneakyThrow(exc);
        }
    }

    /**
     * Rethrows the given exception unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape undeclared. The return type only lets
        // callers write throw; this never returns.
        throw (T) thrown;
    }
}
