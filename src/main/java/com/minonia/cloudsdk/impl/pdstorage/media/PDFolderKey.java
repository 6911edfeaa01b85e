/*
 * A folder key of type FOLDER; getRoot builds a key whose id and path are both "/".
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;

import java.io.Serializable;

public class PDFolderKey extends PDMediaKey implements IPDFolderKey, Serializable {
	private static final long serialVersionUID = 0L;
	protected static final String ROOT = "/";

	public PDFolderKey(String keyPath) {
		super(null, keyPath);
	}

	public PDFolderKey(String keyId, String keyPath) {
		super(keyId, keyPath);
	}

	public static PDFolderKey getRoot() {
		return new PDFolderKey(ROOT, ROOT);
	}
	
	@Override
	public EPDItemType getType() {
		return EPDItemType.FOLDER;
	}

	/**
	 * Tests the id, not the path, ignoring case, so a key built from the path "/" alone does not
	 * count as root.
	 */
	@Override
	public boolean isRoot() {
		return ROOT.equalsIgnoreCase(getId());
	}
	
}
