package com.minonia.p2p.containers;

import java.io.Serializable;

/**
 * Summary of all transferable categories.
 */
public class AllTransferableCategories implements Serializable {

	/**
	 * Keep this value fixed so instances serialized earlier can still be read.
	 */
	private static final long serialVersionUID = 1L;
	
	public AllTransferableCategories() {
	}
	
	public void add(TransferableCategory category) {
	}
	
	public TransferableCategory get(int position) {
		return null;
	}
	
	public int size() {
		return -1;
	}
	
	public int getTotalFiles() {
		return -1;
	}
	
	public int getTransferredFiles() {
		return -1;
	}
	
	public long getBytesTransferred() {
		return -1;
	}
	
	public long getBytesRemaining() {
		return -1;
	}
	
    public long getSizeInBytes() {
    	return -1;
    }

	public boolean isComplete() {
		return false;
	}
}
