package com.bridato.lcc.platform;

import java.io.FileNotFoundException;

/**
 * Abstraction for FileInputStream and FileOutputStream.
 */
public interface FileStreamFactory {

    /**
     * Creates FileInputStream
     * @param name path of the file
     * @return FileInputStream
     */
    FileInputStream openInputStream(String name);

    /**
     * Creates FileOutputStream
     * @param path path of the file
     * @return FileOutputStream
     * @throws FileNotFoundException
     */
    FileOutputStream openOutputStream(String path, boolean append) throws FileNotFoundException;

	/**
	 * Unlike openOutputStream, this returns a plain java.io stream with no append option. The
	 * Android implementation truncates an existing file.
	 */
	java.io.FileOutputStream openFileOutputStream(java.io.File file)
			throws FileNotFoundException;
}
