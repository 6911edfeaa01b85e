/*
 * A file storage manager in which createItem marks every file as hidden and passes a size of 0 to
 * the base class, and createKey builds a key from a content token alone.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import android.content.Context;

import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileSettingsStorageManager;

import java.io.File;

public class PDFileSettingsStorageManager extends PDFileStorageManager implements IPDFileSettingsStorageManager {

	public PDFileSettingsStorageManager(Context context, String rootPath) {
		super(context, rootPath);
	}

	@Override
	public IPDFileItem createItem(File file, String mime) {
		// The cast below works only if the base createItem returns a PDFileItem; otherwise it
		// throws ClassCastException.
		IPDFileItem file2 = super.createItem(file, mime, 0L);
		((PDFileItem) file2).setHidden(true);
		return file2;
	}

	@Override
	public IPDFileKey createKey(String contentToken) {
		// The id and path are both null, so the content token is the key's only identifying value.
		PDFileKey pdFileKey = new PDFileKey(null, null);
		pdFileKey.setContentToken(contentToken);
		return pdFileKey;
	}
}
