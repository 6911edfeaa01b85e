package com.att.android.digitallocker.model;

import com.att.android.digitallocker.model.items.MediaItem;
import com.att.eds.digitallocker.bsca.model.File;

import java.util.Comparator;
import java.util.Date;

/**
 * Natural order puts newer dates first. An item with a null date sorts after dated items, and a
 * null argument sorts after this item.
 */
public class StreamItem implements Comparable<StreamItem> {

	private String name;
	private Date date;
	private String id;
	private MediaItem mediaItem;
	private boolean showImageOverlay = true; // whether or not to show the image overlay
	private boolean showVideoOverlay = false; // whether or not to show the video overlay
	private File bscaFile;

	public MediaItem getMediaItem() {
		return mediaItem;
	}

	public void setMediaItem(MediaItem mediaItem) {
		this.mediaItem = mediaItem;
		// This overwrites the name and id, so a name passed to the constructor is replaced by the
		// media item's title. mediaItem must not be null.
		setName(mediaItem.getTitle());
		setId(mediaItem.getPath());
	}

	public StreamItem(String name, MediaItem mediaItem, Date date) {
		setName(name);
		setMediaItem(mediaItem);
		setDate(date);
	}

	public StreamItem(MediaItem mediaItem) {
		this(null, mediaItem);
	}

	public StreamItem(String name, MediaItem mediaItem) {
		// The date defaults to the moment of construction.
		this(name, mediaItem, new Date());
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getDate() {
		return date;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public int compareTo(StreamItem another) {
		int returnValue;
		if (getDate() == null) {
			if (another == null) {
				returnValue = 1;
			} else if (another.getDate() == null) {
				returnValue = 0;
			} else {
				returnValue = -1;
			}
		} else if (another == null) {
			returnValue = 1;
		} else if (another.getDate() == null) {
			returnValue = 1;
		} else {
			// Reached only when this item's date is non-null.
			returnValue = getDate().compareTo(another.getDate());
		}

		// always reverse this so newer items come first
		return returnValue * -1;
	}

	public class ByDateDescending implements Comparator<StreamItem> {
		/**
		 * This compares item1's date to item2's, so earlier dates sort first. Both items and their
		 * dates must be non-null.
		 */
		public int compare(StreamItem item1, StreamItem item2) {
			int returnValue = item1.getDate().compareTo(item2.getDate());

			return returnValue;
		}
	}

	/**
	 * Whether or not to show the image overlay
	 * @return whether or not to show the image overlay
	 */
	public boolean isShowImageOverlay() {
		return showImageOverlay;
	}

	/**
	 * Sets whether or not to show the image overlay
	 * @param showImageOverlay whether or not to show the image overlay
	 */
	public void setShowImageOverlay(boolean showImageOverlay) {
		this.showImageOverlay = showImageOverlay;
	}

	/**
	 * Whether or not to show the video overlay
	 * @return whether or not to show the video overlay
	 */
	public boolean isShowVideoOverlay() {
		return showVideoOverlay;
	}

	/**
	 * Sets whether or not to show the video overlay
	 * @param showVideoOverlay whether or not to show the video overlay
	 */
	public void setShowVideoOverlay(boolean showVideoOverlay) {
		this.showVideoOverlay = showVideoOverlay;
	}

	public File getBscaFile() {
		return bscaFile;
	}

	public void setBscaFile(File bscaFile) {
		this.bscaFile = bscaFile;
	}

	public class Columns {
		public static final String ID = "_ID";
		public static final String NAME = "NAME";
		public static final String DATE = "DATE";
		public static final String MEDIA_ITEM_ID = "MEDIA_ITEM_ID";
	}
}
