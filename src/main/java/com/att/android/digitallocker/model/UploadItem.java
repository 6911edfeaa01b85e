package com.att.android.digitallocker.model;

import android.os.AsyncTask;

import com.att.android.digitallocker.model.items.MediaItem;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.BscaGroup;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * Upload state for one media item. Tags are keyed by tag id, and albums are held in a set.
 */
public class UploadItem {
	public enum Status {
		PENDING,
		ACTIVE,
		FAILED,
		SUCCESSFUL;

		public static Status getDefault() {
			return PENDING;
		}
	}

	private Status status = Status.getDefault();
	private MediaItem mediaItem;
	private Hashtable<String, Tag> tags;
	private Set<BscaGroup> albums;
	private AsyncTask<?,?,?> task;
	private String name;
	private String contentId;
	private String fileHash;
	private String uploadId;

	private long bytesUploaded;

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public MediaItem getMediaItem() {
		return mediaItem;
	}

	/**
	 * Replacing the media item resets the name, albums, tags and status (to PENDING). The task,
	 * contentId, fileHash, uploadId and bytesUploaded are kept. mediaItem must not be null.
	 */
	public void setMediaItem(MediaItem mediaItem) {
		this.mediaItem = mediaItem;
		setName(mediaItem.getDisplayName());
		setAlbums(null);
		setTags(null);
		setStatus(Status.getDefault());
	}

	public UploadItem(MediaItem mediaItem) {
		setMediaItem(mediaItem);
	}

	public void setTask(AsyncTask<?,?,?> task) {
		this.task = task;
	}

	public AsyncTask<?,?,?> getTask() {
		return task;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setTags(Hashtable<String, Tag> tags) {
		this.tags = tags;
	}

	public Hashtable<String, Tag> getTags() {
		// This is created on demand so callers never get null. Changes made through the returned
		// table are kept.
		if (tags == null) {
			tags = new Hashtable<String, Tag>();
		}
		return tags;
	}

	public void setAlbums(Set<BscaGroup> albums) {
		this.albums = albums;
	}

	public Set<BscaGroup> getAlbums() {
		if (albums == null) {
			albums = new HashSet<BscaGroup>();
		}
		return albums;
	}

	public void addTag(Tag tag) {
		if (tags == null) {
			tags = new Hashtable<String, Tag>();
		}
		// A tag whose id is already present replaces the earlier one.
		tags.put(tag.getId(), tag);
	}

	public void removeTag(Tag tag) {
		// When no tags exist this does nothing and creates no table.
		if (tags != null) {
			tags.remove(tag.getId());
		}
	}

	public void addAlbum(Album album) {
		if (albums == null) {
			albums = new HashSet<BscaGroup>();
		}
		// An album already in the set, by its equals, is not added twice.
		albums.add(album);
	}

	public void removeAlbum(Album album) {
		if (albums != null) {
			albums.remove(album);
		}
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	/**
	 * Get the file hash
	 * @return the file hash
	 */
	public String getFileHash() {
		return fileHash;
	}

	/**
	 * Set the file hash
	 * @param fileHash the file hash to set
	 */
	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}

	/**
	 * Get the upload id
	 * @return the upload id
	 */
	public String getUploadId() {
		return uploadId;
	}

	/**
	 * set the upload id
	 * @param uploadId the upload id to set
	 */
	public void setUploadId(String uploadId) {
		this.uploadId = uploadId;
	}

	/**
	 * get the current amount of bytes uploaded
	 * @return the amount currently uploaded
	 */
	public long getBytesUploaded() {
		return bytesUploaded;
	}

	/**
	 * Set the number of bytes currently uploaded
	 * @param bytesUploaded the number of bytes uploaded
	 */
	public void setBytesUploaded(long bytesUploaded) {
		this.bytesUploaded = bytesUploaded;
	}
}
