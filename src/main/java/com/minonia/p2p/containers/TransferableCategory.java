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

	private final String name;
	private final int count;
	private final long sizeInBytes;
	private final long remaining;
	private int transferredFiles;

	public TransferableCategory(String name, int count, long sizeInBytes, long remaining) {
		this.name = name;
		this.count = count;
		this.sizeInBytes = sizeInBytes;
		this.remaining = remaining;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public long getSizeInBytes() {
		return sizeInBytes;
	}

	/** The bytes still to transfer. */
	public long getRemaining() {
		return remaining;
	}

	public int getTransferredFiles() {
		return transferredFiles;
	}
	
	public void setTransferredFiles(int num) {
		transferredFiles = num;
	}

}
