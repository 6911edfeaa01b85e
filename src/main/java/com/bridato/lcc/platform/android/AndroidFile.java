/*
 * Wraps a java.io.File built from a path. length() returns 0 when the file does not exist.
 */
package com.bridato.lcc.platform.android;

import com.bridato.lcc.platform.File;

class AndroidFile implements File {

	private java.io.File file;

	public AndroidFile(String name) {
		file = new java.io.File(name);
	}

	@Override
	public final long length() {
		return file.length();
	}

	@Override
	public final java.io.File toJavaFile() {
		return file;
	}

}
