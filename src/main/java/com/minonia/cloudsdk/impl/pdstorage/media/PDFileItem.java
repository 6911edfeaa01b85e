/*
 * Models a stored file as a media item whose key is a PDFileKey, combined with local-only state:
 * local and remote paths, an optional input stream, checksum, MIME type, hidden flag and a lazily
 * built list of alternate renditions. Every constructor sets the local path to the key path.
 * Alternate renditions come either one at a time through addAlternateContent or from one of two
 * link list types, which are filtered by the "content.alternate" rel. The content token is stored
 * on the key, not on the item.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlternateContent;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Link;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PDFileItem extends PDMediaItem<IPDFileKey> implements IPDFileItem{

	private String mLocalPath;
	/**
	 * Marked transient, so Java serialization skips it and it reads back as null after
	 * deserialization.
	 */
	private transient InputStream mInputStream; // not serializable
	private String mChecksum;
	private String mRemotePath;
	private String mLocalURL;
	private List<IPDAlternateContent> mAlternateContents;
	private String mMimeType;
	private boolean mIsHidden;
	
	/**
	 * The name and key path are both the file name, and the size is -1.
	 */
	public PDFileItem(String fileName) {
		this(fileName, fileName, EPDItemType.FILE, -1L);
	}

	/**
	 * The name is null, the key path is the absolute path, and the size is File.length() (0 for a
	 * missing file).
	 */
	public PDFileItem(File file, String mime) {
		this(null, file.getAbsolutePath(), EPDItemType.FILE, file.length());
		setMimeType(mime);
	}

	public PDFileItem(String name, String keyPath, EPDItemType epdItemType, long size) {
		super(new PDFileKey(name, keyPath));
		setSize(size);
		setLocalPath(keyPath);
	}

	public PDFileItem(IPDFileKey pdMediaKey) {
		super(pdMediaKey);
		setLocalPath(pdMediaKey.getPath());
	}
	
	@Override
	public String getLocalPath() {
		return mLocalPath;
	}
	
	@Override
	public String toString() {
		return String.format("<FILE> %s size=%d", super.toString(), ((PDMediaKey) mKey).getSize());
	}
	
	@Override
	public String getContentToken() {
		return mKey.getContentToken();
	}

	/**
	 * The cast requires the key to be a PDFileKey, but the IPDFileKey constructor accepts any
	 * implementation, so another key class makes this throw ClassCastException.
	 */
	public void setContentToken(String token) {
		((PDFileKey)mKey).setContentToken(token);
	}

	@Override
	public InputStream getInputStream() {
		return mInputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.mInputStream = inputStream;
	}

	@Override
	public String getChecksum() {
		return mChecksum;
	}

	public void setChecksum(String checksum) {
		this.mChecksum = checksum;
	}

	@Override
	public String getRemotePath() {
		return mRemotePath;
	}
	
	public void setLocalPath(String path) {
		mLocalPath = path;
	}

	public void setRemotePath(String remotePath) {
		this.mRemotePath = remotePath;
	}

	public void setMimeType(String mime) {
		mMimeType = mime;
	}
	public String getMimeType() {
		return mMimeType;
	}
	
	/**
	 * Creates the list on first use, so getAlternateContents returns null until something has been
	 * added.
	 */
	public void addAlternateContent(IPDAlternateContent alternate) {
		if (mAlternateContents == null) {
			mAlternateContents = new ArrayList<>();
		}
		mAlternateContents.add(alternate);
	}
	@Override
	public List<IPDAlternateContent> getAlternateContents() {
		return mAlternateContents;
	}

	/**
	 * A null list is ignored, and only links whose rel equals "content.alternate" are kept, each
	 * bound to this item's repository.
	 */
	public void setAlternateContent(List<Link> alternateContentLinks) {
		if (alternateContentLinks != null) {
			for (Link link : alternateContentLinks) {
				if ("content.alternate".equals(link.rel)) {
					addAlternateContent(new PDAlternateContent(link.width, link.height, link.mimeType, link.size, link.value, getRepository()));
				}	
			}
		}
	}
	public void setAlternateContentEx(List<com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Link> alternateContentLinks) {
		if (alternateContentLinks != null) {
			for (com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Link link : alternateContentLinks) {
				if ("content.alternate".equals(link.getRel())) {
					// This link type supplies no size, so -1 is passed in its place.
					addAlternateContent(new PDAlternateContent(link.getIntWidth(), link.getIntHeight(), link.getContentType(), -1L, link.getPath(), getRepository()));
				}	
			}
		}
	}

	public boolean isHidden() {
		return mIsHidden;
	}
	public void setHidden(boolean hidden) {
		mIsHidden = hidden;
	}
}
