package com.bridato.lcc.platform;

/**
 * Abstraction for File creation.
 */
public interface FileFactory {

    File getFile(String path);
}
