package com.minonia.storage.factory.impl;

import com.minonia.storage.factory.FileInputStreamFactory;

/**
 * Instances of this class to create new {@link FileInputStream}s.
 */
public class FileInputStreamFactoryImpl implements FileInputStreamFactory {

}
