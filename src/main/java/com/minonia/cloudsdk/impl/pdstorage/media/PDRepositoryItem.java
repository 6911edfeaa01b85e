/*
 * Repository item that wraps a repository key and carries a map of client attributes, with
 * toString marking it as a REPOSITORY item.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;
import com.minonia.cloudsdk.impl.api.PDItem;

import java.util.Map;

public class PDRepositoryItem extends PDItem<IPDRepositoryKey> implements IPDRepositoryItem {
	
	protected Map<String, String> mClientAttributes;

	/**
	 * Builds a key that has only a name and a null id.
	 */
	public PDRepositoryItem(String name) {
		super(new PDRepositoryKey(null, name));
	}

	public PDRepositoryItem(IPDRepositoryKey key) {
		super(key);
	}

	@Override
	public Map<String, String> getClientAttributes() {
		return mClientAttributes;
	}

	@Override
	public void setClientAttributes(Map<String, String> clientAttributes) {
		// Keeps the caller's map itself, so later changes to it show through getClientAttributes.
		mClientAttributes = clientAttributes;
	}


	@Override
	public String toString() {
	    return String.format("<REPOSITORY> %s", super.toString());
	}


}
