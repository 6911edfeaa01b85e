package com.minonia.storage.factory;

import java.io.File;

/**
 * Instances of this interface may be used to create new {@link File}s, so that
 * callers can be tested without a file system.
 */
public interface FileFactory {
    File create(String path);

    File createFile(String path);

    File createFile(File parent, String child);

    File getFile(String path);

    File getFile(File parent, String child);

    File newFile(String path);

    File newFile(File parent, String child);
}
