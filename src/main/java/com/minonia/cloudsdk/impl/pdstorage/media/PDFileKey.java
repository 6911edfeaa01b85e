/*
 * A file key that reports type FILE and carries a content token, which stays null until
 * setContentToken is called.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;

import java.io.Serializable;

public class PDFileKey extends PDMediaKey  implements IPDFileKey, Serializable{
	private static final long serialVersionUID = 0L;
	
	private String mContentToken;

	public PDFileKey(String id, String path) {
		super(id, path);
	}

	@Override
	public EPDItemType getType() {
		return EPDItemType.FILE;
	}

	@Override
	public String getContentToken() {
		return mContentToken;
	}

	public void setContentToken(String token) {
		mContentToken = token;
	}

}
