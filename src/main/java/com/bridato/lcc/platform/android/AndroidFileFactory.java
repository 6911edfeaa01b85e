/*
 * Turns each requested path into a new AndroidFile; no file is opened or checked here.
 */
package com.bridato.lcc.platform.android;

import com.bridato.lcc.platform.File;
import com.bridato.lcc.platform.FileFactory;

class AndroidFileFactory implements FileFactory {

	@Override
	public final File getFile(String path) {
		return new AndroidFile(path);
	}
}
