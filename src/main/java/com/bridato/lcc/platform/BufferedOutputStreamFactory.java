package com.bridato.lcc.platform;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/**
 * Abstraction for BufferedOutputStream creation
 */
public interface BufferedOutputStreamFactory {

	/**
	 * Creates BufferedOutputStream
	 * @param outStream OutputStream to be buffered
	 * @param bufSize buffer size in bytes
	 * @return BufferedOutputStream
	 */
	BufferedOutputStream createBufferedOutputStream(OutputStream outStream, int bufSize);

}
