/*
 * Holds the metadata of one stored media entry: parent path, URI, version, deletion state, author,
 * permission and two attribute maps. Repository and size are kept on the key rather than on the
 * item. Raw text attributes enter through setSystemAttributes, which maps each name to an
 * EPDSystemAttributesKey with convertToKey, turns the text into a typed value with convertToValue,
 * and stores the result through addSystemAttributes. Concrete item types extend this class with
 * their own key type.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.EPDSystemAttributesKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAuthor;
import com.minonia.cloudsdk.api.pdstorage.media.IPDContentPermission;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public abstract class PDMediaItem<K extends IPDMediaKey> extends BPDContentsItem<K> implements IPDMediaItem<K> {

	private static final String TAG = PDMediaItem.class.getSimpleName();

	protected String                                        mParentPath;
	protected String 												mUri;
	protected String 												mVersion;
	protected String 												mVersionCreated;
	protected boolean 												mDeleted;
	protected Date 													mDeletionDate;
	/**
	 * A Hashtable accepts neither null keys nor null values, which is why addSystemAttributes
	 * drops a null key or a null value before calling put.
	 */
	protected Map<EPDSystemAttributesKey, Object>           			mSystemAttributes        = new Hashtable<EPDSystemAttributesKey, Object>();
	protected Map<String, String>                        			mClientAttributes;

	protected IPDAuthor                                             mAuthor;

	private IPDContentPermission mContentPermission;

	public PDMediaItem(K key) {
		super(key);
	}

	@Override
	public String getParentPath() {
		return mParentPath;
	}

	@Override
	public String getVersionCreated() {
		return mVersionCreated;
	}

	@Override
	public Map<EPDSystemAttributesKey, Object> getSystemAttributes() {
		return mSystemAttributes;
	}

	@Override
	public Map<String, String> getClientAttributes() {
		return mClientAttributes;
	}

	@Override
	public boolean getDeleted() {
		return mDeleted;
	}

	@Override
	public IPDRepositoryKey getRepositoryKey() {
		// Casts the key to PDMediaKey, so a key of another IPDMediaKey type fails here with
		// ClassCastException; a null key gives null.
		return ((mKey != null) ? ((PDMediaKey) mKey).getRepositoryKey() : null);
	}

	public String getRepository() {
		// Reads the repository id through the key, which needs the key to be a PDMediaKey and its
		// repository key to be a PDRepositoryKey.
		return (((mKey != null) ? ((PDRepositoryKey) ((PDMediaKey) mKey).getRepositoryKey()).getId() : null));
	}

	/**
	 * Without a key the call does nothing, so the repository value is dropped silently.
	 */
	public void setRepository(String repository) {
		if (mKey != null) {
			((PDMediaKey) mKey).setRepository(repository);
		}
	}

	@Override
	public String getUri() {
		return mUri;
	}

	@Override
	public String getVersion() {
		return mVersion;
	}

	@Override
	public Date getDeletionDate() {
		return mDeletionDate;
	}

	public void setParentPath(String parentPath) {
		this.mParentPath = parentPath;
	}

	@Override
	public void setClientAttributes(Map<String, String> clientAttributes) {
		this.mClientAttributes = clientAttributes;
	}

	/**
	 * Behaves like the two-argument form, except that unknown attribute names are dropped without
	 * any report.
	 */
	public void setSystemAttributes(Map<String, String> systemAttributes) {
		setSystemAttributes(systemAttributes, null);
	}

	/**
	 * Replaces the whole map, and a null argument empties it as well. For each entry, an unknown
	 * name adds its message to errors when a list is given, and a number that can't be parsed
	 * skips only that entry, so the other entries still go in. For example, Duration "125" stores
	 * Long 125, Width "abc" is skipped, and Foo "x" is reported and skipped.
	 */
	public void setSystemAttributes(Map<String, String> systemAttributes, ArrayList<String> errors) {
		if (systemAttributes != null) {
			mSystemAttributes.clear();
			Iterator<Map.Entry<String, String>> iterator = systemAttributes.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> mEntry = iterator.next();
				try {
					// An empty or null name converts to a null key, which addSystemAttributes
					// ignores.
					addSystemAttributes(convertToKey(mEntry.getKey()), mEntry.getValue(), true);
				} catch (final PDStorageManagerException e) {
					if (errors != null) {
						errors.add(e.getMessage());
					}
				} catch (final NumberFormatException e) {
					// Can't convert the value, so this attribute is skipped
				}
			}
		} else {
			mSystemAttributes.clear();
		}
	}

	/**
	 * With valueIsNotObject true, value must be a String or null and is converted according to its
	 * key; a direct call with a bad number throws NumberFormatException to the caller. With false,
	 * value is stored as given.
	 */
	public void addSystemAttributes(EPDSystemAttributesKey key, Object value, boolean valueIsNotObject) {
		if (key != null) {
			if (valueIsNotObject) {
				Object convertedValue = convertToValue(key, (String) value);
				// A null text converts to null and is not stored, while an empty text stays an
				// empty String and is stored.
				if (convertedValue != null) {
					mSystemAttributes.put(key, convertedValue);
				}
			} else if (value != null) {
				mSystemAttributes.put(key, value);
			}
		}
	}

	@Override
	public long getSize() {
		// Unlike getRepositoryKey there is no null check here, so the item must have a PDMediaKey
		// key.
		return ((PDMediaKey) mKey).getSize();
	}

	public void setSize(long size) {
		((PDMediaKey) mKey).setSize(size);
	}

	public void setAuthor(IPDAuthor author) {
		this.mAuthor = author;
	}

	@Override
	public IPDAuthor getAuthor() {
		return mAuthor;
	}

	/**
	 * Matching ignores case, so "duration" and "DURATION" both give DURATION. An empty or null
	 * name returns null rather than throwing.
	 */
	private EPDSystemAttributesKey convertToKey(String key) throws PDStorageManagerException {
		EPDSystemAttributesKey systemAttributesKey = null;
		if (!TextUtils.isEmpty(key)) {
			if (key.equalsIgnoreCase("Album")) {
				systemAttributesKey = EPDSystemAttributesKey.ALBUM;
			} else if (key.equalsIgnoreCase("Artist")) {
				systemAttributesKey = EPDSystemAttributesKey.ARTIST;
			} else if (key.equalsIgnoreCase("Creation-Date")) {
				systemAttributesKey = EPDSystemAttributesKey.CREATION_DATE;
			} else if (key.equalsIgnoreCase("Duration")) {
				systemAttributesKey = EPDSystemAttributesKey.DURATION;
			} else if (key.equalsIgnoreCase("Favorite")) {
				systemAttributesKey = EPDSystemAttributesKey.FAVORITE;
			} else if (key.equalsIgnoreCase("Genre")) {
				systemAttributesKey = EPDSystemAttributesKey.GENRE;
			} else if (key.equalsIgnoreCase("Height")) {
				systemAttributesKey = EPDSystemAttributesKey.HEIGHT;
			} else if (key.equalsIgnoreCase("Timeline-Date")) {
				systemAttributesKey = EPDSystemAttributesKey.TIMELINE_DATE;
			} else if (key.equalsIgnoreCase("Title")) {
				systemAttributesKey = EPDSystemAttributesKey.TITLE;
			} else if (key.equalsIgnoreCase("Track")) {
				systemAttributesKey = EPDSystemAttributesKey.TRACK;
			} else if (key.equalsIgnoreCase("Width")) {
				systemAttributesKey = EPDSystemAttributesKey.WIDTH;
			} else {
				throw new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER, key);
			}
		}
		return systemAttributesKey;
	}

	/**
	 * Kinds not listed in the switch (Album, Artist, Genre, Title, Track) keep the text unchanged.
	 */
	private Object convertToValue(EPDSystemAttributesKey key, String value) {
		Object convertedValue = value;
		if (!TextUtils.isEmpty(value)) {
			switch (key) {
			case CREATION_DATE:
			case TIMELINE_DATE: {
				// A new formatter on each call means no formatter state is shared between calls.
				// Text that does not match the pattern stays stored as the original String, so
				// this key can hold either a Date or a String.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
				try {
					convertedValue = sdf.parse(value);
				} catch (ParseException e) {
					// Can't convert the value
				}
			}
			break;

			case DURATION:
				// Non-numeric text throws NumberFormatException. That exception is not caught here;
				// setSystemAttributes skips such an attribute.
				convertedValue = Long.valueOf(value);
				break;

			case FAVORITE:
				// Boolean.valueOf never throws: only "true", in any case, gives true, and any
				// other text gives false.
				convertedValue = Boolean.valueOf(value);
				break;

			case HEIGHT:
			case WIDTH:
				// Integer.valueOf throws NumberFormatException for non-numeric or out-of-int-range
				// text, which setSystemAttributes catches.
				convertedValue = Integer.valueOf(value);
				break;
			}
		}
		return convertedValue;
	}

	@Override
	public IPDContentPermission getContentPermission() {
		return mContentPermission;
	}

	public void setContentPermission(IPDContentPermission contentPermission) {
		this.mContentPermission = contentPermission;
	}


}
