/*
 * Opens file streams through Android-specific classes. The first two methods return this package's
 * FileInputStream and FileOutputStream types, while openFileOutputStream returns a plain java.io
 * stream.
 */
package com.bridato.lcc.platform.android;

import com.bridato.lcc.platform.FileInputStream;
import com.bridato.lcc.platform.FileOutputStream;
import com.bridato.lcc.platform.FileStreamFactory;

import java.io.FileNotFoundException;

class AndroidFileStreamFactory implements FileStreamFactory {

	@Override
	public final FileInputStream openInputStream(String name) {
		return new AndroidFileInputStream(name);
	}

	@Override
	public final FileOutputStream openOutputStream(String path, boolean append)
	throws FileNotFoundException {
		// the append argument is passed through to the stream
		return new AndroidFileOutputStream(path, append);
	}

	@Override
	public final java.io.FileOutputStream openFileOutputStream(
			java.io.File file) throws FileNotFoundException {
		// Opens without append, so any existing content is replaced. Throws FileNotFoundException
		// when the file cannot be opened.
		return new java.io.FileOutputStream(file);
	}

}
