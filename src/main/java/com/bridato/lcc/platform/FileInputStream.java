package com.bridato.lcc.platform;

import java.io.InputStream;

/**
 * Abstraction for an input stream that reads a file.
 */
public abstract class FileInputStream extends InputStream {
}
