/*
 * A cursor item with no data: it reports no last-modified date, and its acceptVisitor calls
 * nothing.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers;

import com.minonia.cloudshare.helpers.CursorViewHolder;
import com.minonia.cloudshare.visitors.ShareVisitor;

import java.util.Date;

public class NullCursorDescriptionItem extends
		AbstractCursorDescriptionItem<CursorViewHolder> {

	private static final long serialVersionUID = 8943909235888206392L;

	/**
	 * Callers reading this date must handle null.
	 */
	@Override
	public Date getLastModifiedDate() {
		return null;
	}

	@Override
	public void acceptVisitor(ShareVisitor visitor,
			CursorViewHolder holder) {

	}

}
