/*
 * A groupspace key that passes its name to PDKey, keeps its own path, and holds a repository id
 * with a matching repository key. Both stay null until setRepositoryId is called, and that setter
 * replaces them together so they agree.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.impl.api.PDKey;

import java.io.Serializable;

public class PDGroupspaceKey extends PDKey implements IPDGroupspaceKey, Serializable {
	private static final long serialVersionUID = 0L;
	private String mPath;
	private IPDRepositoryKey mRepositoryKey;
	private String mRepositoryId;
	
	/**
	 * Prints the path first, then the base key text.
	 */
	@Override
	public String toString() {
		return String.format("%s, %s", mPath, super.toString());
	}

	public PDGroupspaceKey(String name, String path) {
		super(name);
		mPath = path;
	}

	@Override
	public String getPath() {
		return mPath;
	}
	
	@Override
	public IPDRepositoryKey getRepositoryKey() {
		return mRepositoryKey;
	}

	public String getRepositoryId() {
		return mRepositoryId;
	}

	public void setRepositoryId(String id) {
		mRepositoryId = id;
		// A new key is built from the id on every call, even when the id is null.
		mRepositoryKey = new PDRepositoryKey(mRepositoryId);
	}

	public void setPath(String path) {
		mPath = path;
	}

	@Override
	public EPDItemType getType() {
		return EPDItemType.GROUPSPACE;
	}

}
