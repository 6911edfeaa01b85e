package com.bridato.lcc.platform;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Abstraction for BufferedInputStream creation
 */
public interface BufferedInputStreamFactory {

	/**
	 * Creates BufferedInputStream
	 * @param inStream InputStream to be buffered
	 * @param bufSize buffer size in bytes
	 * @return BufferedInputStream
	 */
	BufferedInputStream createBufferedInputStream(InputStream inStream, int bufSize);

	/**
	 * Byte count for a buffer. The Android implementation returns the whole array length, not the
	 * number of bytes read.
	 */
	int getByteCount(byte[] inBuffer);

}
