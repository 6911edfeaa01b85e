/*
 * Wraps a stream in java.io.BufferedOutputStream. A bufSize of zero or less makes that constructor
 * throw IllegalArgumentException.
 */
package com.bridato.lcc.platform.android;

import com.bridato.lcc.platform.BufferedOutputStreamFactory;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

class AndroidBufferedOutputStreamFactory implements BufferedOutputStreamFactory {

	@Override
	public final BufferedOutputStream createBufferedOutputStream(
			OutputStream out, int bufSize) {
		return new BufferedOutputStream(out, bufSize);
	}

}
