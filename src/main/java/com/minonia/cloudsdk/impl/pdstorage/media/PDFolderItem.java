/*
 * A folder media item with a total count that is 0 until set, and isShared is always false.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;

public class PDFolderItem extends PDMediaItem<IPDFolderKey> implements IPDFolderItem {

	private int mTotalCount;

	/**
	 * Wraps the path in a PDFolderKey built with a null id.
	 */
	public PDFolderItem(String keyPath) {
		super(new PDFolderKey(keyPath));
	}

	public PDFolderItem(IPDFolderKey pdMediaKey) {
		super(pdMediaKey);
	}

	@Override
	public String toString() {
		return String.format("<FOLDER> %s path=%s", super.toString(), getKey().getPath());
	}

	@Override
	public boolean isShared() {
		return false;
	}

	@Override
	public int getTotalCount() {
		return mTotalCount;
	}

	public void setTotalCount(int totalCount) {
		this.mTotalCount = totalCount;
	}
}
