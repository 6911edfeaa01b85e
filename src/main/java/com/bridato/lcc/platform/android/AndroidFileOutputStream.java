/*
 * Writes a file through a java.io.FileOutputStream opened at construction, appending when append
 * is true and truncating otherwise. A file that cannot be opened makes the constructor throw
 * FileNotFoundException, and every method passes straight through.
 */
package com.bridato.lcc.platform.android;

import com.bridato.lcc.platform.FileOutputStream;

import java.io.FileNotFoundException;
import java.io.IOException;

class AndroidFileOutputStream extends FileOutputStream {

	private final java.io.FileOutputStream out;

	AndroidFileOutputStream(String path, boolean append) throws FileNotFoundException {
		out = new java.io.FileOutputStream(path, append);
	}

	@Override
	public final void write(int b) throws IOException {
		out.write(b);
	}

	@Override
	public final void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	@Override
	public final void flush() throws IOException {
		out.flush();
	}

	@Override
	public final void close() throws IOException {
		out.close();
	}
}
