package com.bridato.lcc.platform;

import java.io.OutputStream;

/**
 * Abstraction for an output stream that writes a file.
 */
public abstract class FileOutputStream extends OutputStream {
}
