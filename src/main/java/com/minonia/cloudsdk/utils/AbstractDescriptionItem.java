/*
 * Base state for an item in a listing: a content token, a title and a creation date, plus flags
 * for selection, deletion and loading from cache, while each subclass supplies the last-modified
 * date. The three flags are transient, so serialization drops them and an item read back has them
 * all false; token, title and creation date are kept.
 */
package com.minonia.cloudsdk.utils;

import java.io.Serializable;
import java.util.Date;

public abstract class AbstractDescriptionItem implements Serializable {

	private static final long serialVersionUID = -7074131173840072372L;

	protected transient boolean mIsSelected = false;
	protected transient boolean mIsDeleted = false;
	protected transient boolean mLoadedFromCache = false;
	protected String mContentToken;
	/**
	 * Starts empty rather than null, though setTitle accepts null.
	 */
	protected String mTitle = "";
	protected Date mCreationDate;

	protected AbstractDescriptionItem() {
	}

	public boolean isSelected() {
		return mIsSelected;
	}

	public void setSelected(boolean selected) {
		this.mIsSelected = selected;
	}

	public boolean isDeleted() {
		return mIsDeleted;
	}

	public void setDeleted(boolean deleted) {
		this.mIsDeleted = deleted;
	}

	public String getContentToken() {
		return mContentToken;
	}

	public void setContentToken(final String contentToken) {
		mContentToken = contentToken;
	}

	public void setLoadedFromCache(boolean loadedFromCache) {
		mLoadedFromCache = loadedFromCache;
	}

	public boolean isLoadedFromCache() {
		return mLoadedFromCache;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public abstract Date getLastModifiedDate();

	public void setCreationDate(Date creationDate) {
		mCreationDate = creationDate;
	}

	public Date getCreationDate() {
		return mCreationDate;
	}

}
