/*
 * Collects TransferableCategory entries in insertion order and derives the totals over all of
 * them. Every total is re-summed from the categories on each call and nothing is cached, so a
 * later setTransferredFiles on a category shows up in the next result. Bytes transferred are
 * derived as total size minus remaining bytes. Completion compares the summed transferred-file
 * counts with the summed file counts.
 */
package com.minonia.p2p.containers;

import java.io.Serializable;

/**
 * Summary of all transferable categories.
 */
public class AllTransferableCategories implements Serializable {

	/**
	 * A fixed serialization version; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private final java.util.ArrayList<TransferableCategory> categories = new java.util.ArrayList<TransferableCategory>();

	public AllTransferableCategories() {
	}
	
	public void add(TransferableCategory category) {
		categories.add(category);
	}
	
	public TransferableCategory get(int position) {
		// Throws IndexOutOfBoundsException for any position outside 0 to size() - 1.
		return categories.get(position);
	}
	
	public int size() {
		return categories.size();
	}
	
	public int getTotalFiles() {
		int total = 0;
		// Summed in an int, so a total above Integer.MAX_VALUE wraps around to a negative number.
		for (TransferableCategory category : categories) {
			total += category.getCount();
		}
		return total;
	}
	
	public int getTransferredFiles() {
		int transferred = 0;
		for (TransferableCategory category : categories) {
			transferred += category.getTransferredFiles();
		}
		return transferred;
	}
	
	public long getBytesTransferred() {
		// For two categories of 1000 and 500 bytes with 300 and 0 bytes remaining, this gives 1500
		// - 300 = 1200.
		return getSizeInBytes() - getBytesRemaining();
	}
	
	public long getBytesRemaining() {
		long remaining = 0;
		for (TransferableCategory category : categories) {
			remaining += category.getRemaining();
		}
		return remaining;
	}
	
    public long getSizeInBytes() {
		long size = 0;
		for (TransferableCategory category : categories) {
			size += category.getSizeInBytes();
		}
		return size;
    }

	/** True once every file of every category is transferred. */
	public boolean isComplete() {
		// With no categories both sums are 0, so an empty collection counts as complete. The >=
		// also treats a transferred count that exceeds the file count as complete.
		return getTransferredFiles() >= getTotalFiles();
	}
}
