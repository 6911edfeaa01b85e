/*
 * Creates File objects by calling the File constructors directly. No method touches the file
 * system, and the three groups of method names behave alike.
 */
package com.minonia.storage.factory.impl;

import com.minonia.storage.factory.FileFactory;

import java.io.File;

/**
 * Instances of this class to create new {@link File}s.
 */
public class FileFactoryImpl implements FileFactory {
    @Override
    public final File create(String path) {
        return new File(path);
    }

    @Override
    public final File createFile(String path) {
        return new File(path);
    }

    @Override
    public final File createFile(File parent, String child) {
        // A null parent makes this the same as new File(child), as the standard File constructor
        // defines.
        return new File(parent, child);
    }

    @Override
    public final File getFile(String path) {
        return new File(path);
    }

    @Override
    public final File getFile(File parent, String child) {
        return new File(parent, child);
    }

    @Override
    public final File newFile(String path) {
        return new File(path);
    }

    @Override
    public final File newFile(File parent, String child) {
        return new File(parent, child);
    }
}
