package com.minonia.p2p.containers;

import java.io.Serializable;

/**
 * This class represents information about what categories are available on the
 * client that the server can retrieve.
 */
public class TransferableCategory implements Serializable {

	/**
	 * Keep this value fixed so instances serialized earlier can still be read.
	 */
	private static final long serialVersionUID = 1L;

	public TransferableCategory(String name, int count, long sizeInBytes, long remaining) {
	}

	public String getName() {
		return null;
	}

	public int getCount() {
		return -1;
	}

	public long getSizeInBytes() {
		return -1;
	}

	public long getRemaining() {
		return -1;
	}

	public int getTransferredFiles() {
		return -1;
	}
	
	public void setTransferredFiles(int num) {
	}

}
