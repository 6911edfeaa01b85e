package com.att.android.digitallocker.model.items;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * The fields common to the items a list or an upload shows: where the content is (path on the
 * device, id in the locker), its names, MIME type, size, dates and thumbnail. Subclasses set the
 * type code: 1 file, 2 media, 3 music.
 */
public class Item {

	/**
	 * Column names of the cursors built over items; subclasses add their own.
	 */
	public class Columns {
	}

	protected int type;
	protected String id;
	protected String path;
	protected String displayName;
	protected String title;
	protected String mimeType;
	protected long size;
	protected Date dateAdded;
	protected Date dateModified;
	protected Date dateUploaded;
	protected Bitmap thumbnail;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public Date getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(Date dateAdded) {
		this.dateAdded = dateAdded;
	}

	public Date getDateModified() {
		return dateModified;
	}

	public void setDateModified(Date dateModified) {
		this.dateModified = dateModified;
	}

	public void setDateUploaded(Date dateUploaded) {
		this.dateUploaded = dateUploaded;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * One field per line, in the form subclasses extend.
	 */
	@Override
	public String toString() {
		return "Id..................: " + id + "\n"
				+ "Path................: " + path + "\n"
				+ "Display name........: " + displayName + "\n"
				+ "Title...............: " + title + "\n"
				+ "Mime type...........: " + mimeType + "\n"
				+ "Size................: " + size + "\n"
				+ "Date added..........: " + dateAdded + "\n"
				+ "Date modified.......: " + dateModified + "\n";
	}
}
