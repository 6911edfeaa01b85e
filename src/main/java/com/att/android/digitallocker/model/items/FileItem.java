/*
 * An Item with its inherited type set to 1, holding a file-type code such as EXCEL or PDF.
 */
package com.att.android.digitallocker.model.items;

public class FileItem extends Item {
	public static final int UNKNOWN = 0;
	public static final int EXCEL = 1;
	public static final int PDF = 2;

	/**
	 * Starts at 0, which equals UNKNOWN, until setFileType is called.
	 */
	private int fileType;

	public FileItem() {
		super();
		type = 1;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public int getFileType() {
		return fileType;
	}
}
