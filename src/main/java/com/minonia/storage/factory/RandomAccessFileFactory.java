package com.minonia.storage.factory;

import com.minonia.storage.io.RandomAccessFile;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Instances of this interface may be used to create new 
 * {@link RandomAccessFile}s.
 */
public interface RandomAccessFileFactory {
    /**
     * Creates a random access file stream for the file specified by the 
     * {@link File} argument, opened with the given access mode.
     *
     * @param  file                      the file object
     * @param  mode                      the access mode, such as 
     *                                   <tt>"rw"</tt>
     * @exception  FileNotFoundException if the file cannot be opened or 
     *                                   created
     * @return                           a random access file stream
     */
    RandomAccessFile createRandomAccessFile(File file, String mode) 
             throws FileNotFoundException;
}
