package com.bridato.lcc.platform;

/**
 * Platform file handle. toJavaFile exposes the underlying java.io.File.
 */
public interface File {
	/**
	 * Returns the size of file
	 */
	long length();
	
	java.io.File toJavaFile();
}
