/*
 * Reads a file by name through a java.io.FileInputStream that stream() creates on the first call
 * of any method and reuses afterwards.
 */
package com.bridato.lcc.platform.android;

import com.bridato.lcc.platform.FileInputStream;

import java.io.IOException;

/**
 * Opens the file on first use, so a missing file shows as an IOException from read or close.
 */
class AndroidFileInputStream extends FileInputStream {

	private final String name;
	private java.io.FileInputStream in;

	AndroidFileInputStream(String name) {
		this.name = name;
	}

	private java.io.FileInputStream stream() throws IOException {
		if (in == null) in = new java.io.FileInputStream(name);
		return in;
	}

	@Override
	public final int read() throws IOException {
		return stream().read();
	}

	@Override
	public final int read(byte[] b, int off, int len) throws IOException {
		return stream().read(b, off, len);
	}

	@Override
	public final long skip(long n) throws IOException {
		return stream().skip(n);
	}

	@Override
	public final int available() throws IOException {
		return stream().available();
	}

	@Override
	public final void close() throws IOException {
		// close also goes through stream(), so closing a stream that was never read first opens
		// the file and then closes it.
		stream().close();
	}
}
