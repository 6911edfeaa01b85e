package com.minonia.storage.factory;

/**
 * Instances of this interface may be used to create new 
 * {@link FileInputStream}s.
 */
public interface FileInputStreamFactory {

}
