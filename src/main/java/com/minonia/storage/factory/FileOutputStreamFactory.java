package com.minonia.storage.factory;

import com.minonia.storage.io.FileOutputStream;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Instances of this interface may be used to create new 
 * {@link FileOutputStream}s.
 */
public interface FileOutputStreamFactory {
    /**
     * Creates a file output stream to write to the file represented by the 
     * specified <code>File</code> object.
     * 
     * @param  file                  the file to be opened for writing.
     * @return                       a new FileOutputStream.
     * @throws FileNotFoundException if the file cannot be created or cannot 
     *                               be opened
     */
    FileOutputStream createFile(File file) throws FileNotFoundException;

    /**
     * Creates a file output stream to write to the file represented by the 
     * specified <code>File</code> object.
     * 
     * @param  file                  the file to be opened for writing.
     * @param  append                if <code>true</code>, then bytes will be 
     *                               written to the end of the file rather 
     *                               than the beginning.
     * @return                       a new FileOutputStream.
     * @throws FileNotFoundException if the file cannot be created or cannot 
     *                               be opened
     */
    FileOutputStream createFileAppend(File file, boolean append) 
             throws FileNotFoundException;

    /**
     * Creates a file output stream to write to the file with the specified 
     * name.
     * 
     * @param  name                  the system-dependent file name.
     * @return                       a new FileOutputStream.
     * @throws FileNotFoundException if the file cannot be created or cannot 
     *                               be opened
     */
    FileOutputStream createFileByPath(String name) 
             throws FileNotFoundException;
}
