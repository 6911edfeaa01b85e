/*
 * Holds a list of groupspace items with a count and two id strings, all set by callers. No method
 * relates one to another, so the count is not kept in step with the list size.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;

import java.util.List;

public class PDGroupspaceItemList {

	public PDGroupspaceItemList( ) {

	}
	
	private List<IPDGroupspaceItem> mItems;
	
	public final List<IPDGroupspaceItem> getItems() {
		return mItems;
	}

	public final void setItems(List<IPDGroupspaceItem> items) {
		this.mItems = items;
	}

	private int mCount;

	public final int getCount() {
		return mCount;
	}

	public final void setCount(int count) {
		this.mCount = count;
	}

	private String mPrimaryId;

	public final String getPrimaryId() {
		return mPrimaryId;
	}

	public final void setPrimaryId(String primaryId) {
		this.mPrimaryId = primaryId;
	}
	private String mSecondaryId;
	public final void setSecondaryId(String secondaryId) {
		this.mSecondaryId = secondaryId;
	}
}
