package com.minonia.storage.factory;

import com.minonia.storage.io.CustomFileInputStream;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Instances of this interface may be used to create new
 * {@link CustomFileInputStream}s.
 */
public interface CustomFileInputStreamFactory {
    CustomFileInputStream createInputStream(File file) throws FileNotFoundException;

    CustomFileInputStream createCustomFileInputStream(File file) throws FileNotFoundException;
}
