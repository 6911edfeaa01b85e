/*
 * Wraps a stream in java.io.BufferedInputStream with the requested buffer size, which must be
 * positive or the constructor throws IllegalArgumentException.
 */
package com.bridato.lcc.platform.android;

import com.bridato.lcc.platform.BufferedInputStreamFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;

class AndroidBufferedInputStreamFactory implements BufferedInputStreamFactory {

	@Override
	public final BufferedInputStream createBufferedInputStream(InputStream in,
			int bufSize) {
		return new BufferedInputStream(in, bufSize);
	}

	@Override
	public final int getByteCount(byte[] inBuffer) {
		// Returns the array's full capacity, not the number of bytes filled. A null array throws
		// NullPointerException.
		return inBuffer.length;
	}

}
