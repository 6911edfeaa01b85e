package com.att.android.digitallocker.upload;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.att.android.digitallocker.model.items.MediaItem;
import com.att.android.digitallocker.utils.HttpMultipartClient;

import java.util.Date;

/**
 * The upload queue is a SQL table contains a list of information
 * items that have been enqueued.
 */
public final class UploadQueueItems {

	private static final String TAG = "DigitalLocker." + UploadQueueItems.class.getSimpleName();

	/**
	 * Rows sort by the upload type code as text and then by insert time, so 'M' (manual) comes
	 * before 'T' (auto) and 'W' (wifi), oldest first within each type.
	 */
	private static final String DEFAULT_SORT_ORDER = "UPLOAD_TYPE, INSERTED";
	private static final String PROGRESS_SORT_ORDER = "INSERTED";

	public static final int MAX_UPLOADS = 5;
	public static final String AUTHORITY = "com.att.android.digitallocker.uploadqueueprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/uploads");
	public static final Uri PROGRESS_URI = Uri.parse("content://" + AUTHORITY + "/progress");
	public static final Uri COMPLETED_URI = Uri.parse("content://" + AUTHORITY + "/completed");
	static final String AUTOUPLOAD_ENABLED_PREF = "AutoUploadEnabled";
	static final String PREFERENCES_NAME = "com.att.android.digitallocker.upload.prefs";

	/**
	 * queryQueueSize - get number of queued items
	 * 
	 * @param context the Android context
	 * @param userIdHash
	 * @param queryUri
	 * @return int number of queued items
	 */
	public static int queryQueueSize(Context context, String userIdHash, Uri queryUri) {
		// A null cursor counts as an empty queue.
		Cursor cursor = queryAll(context, userIdHash, queryUri);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}
	
	/**
	 * queryNextItem - get next item from the queue
	 * 
	 * @param context the Android context
	 * @param userIdHash
	 * @param queryUri
	 * @return upload queue item
	 */
	public static MediaItem queryNextItem(Context context, String userIdHash, Uri queryUri) {
		Cursor c = queryAll(context, userIdHash, CONTENT_URI);
		MediaItem item = null;
		if (c != null && c.moveToFirst()) {
			if (c.moveToFirst()) {
				String path = c.getString(c.getColumnIndex(Columns.FILE_PATH));
				String mimeType = c.getString(c.getColumnIndex(Columns.MIME_TYPE));
				String displayName = c.getString(c.getColumnIndex(Columns.ITEM_TITLE));
				String uploadType = c.getString(c.getColumnIndex(Columns.UPLOAD_TYPE));
				Long dateAdded = c.getLong(c.getColumnIndex(Columns.DATE_ADDED));
				Long dataModified = c.getLong(c.getColumnIndex(Columns.DATE_MODIFIED));
				String uploadId = c.getString(c.getColumnIndex(Columns.UPLOAD_ID));
				String ucmId = c.getString(c.getColumnIndex(Columns.UCM_ID));
				
				item = new MediaItem();
				item.setPath(path);
				item.setMimeType(mimeType);
				item.setDisplayName(displayName);
				item.setUploadType(uploadType);
				item.setDateAdded(new Date(dateAdded));
				item.setDateModified(new Date(dataModified));
				item.setUploadId(uploadId);
				item.setId(ucmId);
				
				Log.d(TAG, "found item: " + path);
			}
		}
		if (c != null) {
			c.close();
		}
		return item;
	}
	
	/**
	 * enqueueItem - checks and enqueues MediaItem into a database
	 * 
	 * @param context the Android context
	 * @param userIdHash
	 * @param item  the media item to enqueue
	 * @param type  the upload type (manual or automatic)
	 * @return long queued
	 */
	public static long enqueueItem(Context context, String userIdHash, MediaItem item, UploadType type) {
		// Duplicates are found by user hash, title, size and date added; -1 means none was found
		// or none was updated, and a new row is inserted.
		Long qID = checkAndUpdateItemQueue(context, userIdHash, item, type); // check uniqueness and updates the queue 
		if (qID.longValue() == -1) { // not queued
			Uri dbUri = insert(context, userIdHash, item, type);
			if (dbUri != null) {
				// parseId takes the trailing numeric segment, e.g. ".../uploads/42" gives 42; if
				// the insert returned null, -1 is returned.
				qID = ContentUris.parseId(dbUri);
			}
		}
		return qID;
	}

	/**
	 * insert - inserts MediaItem into a queue database
	 * 
	 * @param context the Android context
	 * @param userIdHash
	 * @param item  the media item to enqueue
	 * @param type  the upload type (manual or automatic)
	 * @return uri uri of the queued item
	 */
	public static Uri insert(Context context, String userIdHash, MediaItem item, UploadType type) {
		Date date = new Date();
		ContentValues values = new ContentValues();
		values.put(Columns.USER_ID_HASH, userIdHash);
		values.put(Columns.FILE_PATH, item.getPath());
		values.put(Columns.MIME_TYPE, item.getMimeType());
		values.put(Columns.ITEM_TITLE, item.getDisplayName());
		values.put(Columns.UPLOAD_TYPE, type.getTypeCode());
		// Wall-clock milliseconds at enqueue time; this gives the time order within an upload
		// type.
		values.put(Columns.INSERTED, Long.valueOf(date.getTime()));
		values.put(Columns.SIZE, Long.valueOf(item.getSize()));
		// Date added and date modified must be non-null here, or getTime throws
		// NullPointerException.
		values.put(Columns.DATE_ADDED, Long.valueOf(item.getDateAdded().getTime()));
		values.put(Columns.DATE_MODIFIED, Long.valueOf(item.getDateModified().getTime()));
		values.put(Columns.UPLOAD_ID, item.getUploadId());
		values.put(Columns.UCM_ID, item.getId());
		return context.getContentResolver().insert(UploadQueueItems.CONTENT_URI, values);
	}
	
	/**
	 * moveToCompleted - moves MediaItem into a completed table 
	 * 
	 * @param context the Android context
	 * @param userIdHash
	 * @param item  the media item to complete
	 * @return uri uri of the uploaded item
	 */
	public static Uri moveToCompleted(Context context, String userIdHash, MediaItem item) {
		Date date = new Date();
		Uri uri = null;
		Log.d(TAG, "MOVE TO COMPLETED ");
		ContentValues values = new ContentValues();
		if(item != null) {
			values.put(Columns.USER_ID_HASH, userIdHash);
			values.put(Columns.FILE_PATH, item.getPath());
			values.put(Columns.MIME_TYPE, item.getMimeType());
			values.put(Columns.ITEM_TITLE, item.getDisplayName());
			values.put(Columns.UPLOAD_TYPE, item.getUploadType());
			values.put(Columns.INSERTED, Long.valueOf(date.getTime()));
			values.put(Columns.SIZE, Long.valueOf(item.getSize()));
			values.put(Columns.DATE_ADDED, Long.valueOf(item.getDateAdded().getTime()));
			values.put(Columns.DATE_MODIFIED, Long.valueOf(item.getDateModified().getTime()));
			values.put(Columns.UPLOAD_ID, item.getUploadId());
			values.put(Columns.UCM_ID, item.getId());
		}
		// The completed row gets a fresh INSERTED time, the moment of completion rather than of
		// enqueue.
		uri = context.getContentResolver().insert(UploadQueueItems.COMPLETED_URI, values);
		return uri;
	}
	
	/**
	 * updateInProgress - updates the uploading item with upload progress status 
	 * 
	 * @param context the Android context
	 * @param userIdHash
	 * @param item  the media item to complete
	 * @param progress
	 * @return uri uri of the progress item
	 */
	public static Uri updateInProgress(Context context, String userIdHash, MediaItem item, HttpMultipartClient.Progress progress) {
		Date date = new Date();
		Uri uri = null;
		ContentValues values = new ContentValues();
		if(item != null && progress != null) {
			values.put(Columns.USER_ID_HASH, userIdHash);
			values.put(Columns.FILE_PATH, item.getPath());
			values.put(Columns.MIME_TYPE, item.getMimeType());
			values.put(Columns.ITEM_TITLE, item.getDisplayName());
			values.put(Columns.UPLOAD_TYPE, item.getUploadType());
			values.put(Columns.INSERTED, Long.valueOf(date.getTime()));
			values.put(Columns.BYTES_UPLOADED, Long.valueOf(progress.totalBytesSent));
			values.put(Columns.BYTES_TO_UPLOAD, Long.valueOf(progress.totalBytesToSend));
			values.put(Columns.DATE_ADDED, Long.valueOf(item.getDateAdded().getTime()));
			values.put(Columns.DATE_MODIFIED, Long.valueOf(item.getDateModified().getTime()));
			values.put(Columns.UPLOAD_ID, item.getUploadId());
			values.put(Columns.UCM_ID, item.getId());
		}
		// Each call inserts a new progress row rather than changing an existing one;
		// queryItemProgress reads the last row.
		uri = context.getContentResolver().insert(UploadQueueItems.PROGRESS_URI, values);
		return uri;
	}

	/**
	 * deleteItem - deletes an item from the queue database
	 * 
	 * @param context the Android context
	 * @param item  the item to delete
	 * @return the number of items deleted
	 */
	public static int deleteItem(Context context, MediaItem item, Uri deleteUri) {
		// Single quotes are doubled so the path can sit inside a quoted SQL literal, e.g.
		// O'Neil.jpg becomes 'O''Neil.jpg'. Item and path must be non-null.
		final String pathEscaped = item.getPath().replace("'", "''");
		StringBuilder where = new StringBuilder();
		where.append(UploadQueueItems.Columns.FILE_PATH);
		where.append("='");
		where.append(pathEscaped);
		where.append("'");
		return context.getContentResolver().delete(deleteUri, where.toString(), null);
	}
	
	/**
	 * deleteItem - deletes a completed item by title, or by ucm id if no title matched
	 * 
	 * @param context the Android context
	 * @param name  the item to delete
	 * @param hash ucm id of the item
	 * @return the number of items deleted
	 */
	public static int deleteItem(Context context, String name, String hash) {
		int id = 0;
		// Nothing is deleted and 0 is returned unless name is non-empty; the hash alone never
		// triggers a delete.
		if(name != null && (name == null ||  name.length() > 0)) {
			String whereString = Columns.ITEM_TITLE + "= ?";
			id = context.getContentResolver().delete(COMPLETED_URI, whereString, new String[] { name });
			// The ucm id is tried only when the title matched no completed rows.
			if(id == 0 && hash != null && hash.length() > 0) {
				whereString = Columns.UCM_ID + "= ?";
				id = context.getContentResolver().delete(COMPLETED_URI, whereString, new String[] { hash });
			}
		}
		return id;	
	}

	/**
	 * deleteAll - deletes all the items from the upload queue
	 * 
	 * @param context the Android context
	 */
	public static int deleteAll(Context context, Uri queryUri) {
		return context.getContentResolver().delete(queryUri, null, null);
	}
	
	public static int deleteAll(Context context, String userIdHash, Uri queryUri) {
		StringBuilder where = new StringBuilder();
		where.append(UploadQueueItems.Columns.USER_ID_HASH);
		where.append("= ?");
		return context.getContentResolver().delete(queryUri,  where.toString(), new String[] { String.valueOf(userIdHash) });
	}
	
	/**
	 * queryAll get a list of all the items in the upload queue
	 * ordered by upload type, date inserted
	 *
	 * @param context the Android context
	 */
	public static Cursor queryAll(Context context, Uri queryUri) {
		Cursor cursor;
		// Progress rows are ordered only by insert time; the other tables are grouped by upload
		// type first.
		if(queryUri.equals(PROGRESS_URI)) {
			cursor = context.getContentResolver().query(queryUri, null, null, null, PROGRESS_SORT_ORDER);
		} else {
			cursor = context.getContentResolver().query(queryUri, null, null, null, DEFAULT_SORT_ORDER);
		}
		return cursor;
	}
	
	/**
	 * queryAll get a list of all the items in the upload queue
	 * ordered by upload type, date inserted
	 *
	 * @param context the Android context
	 * @param userIdHash
	 * @param queryUri
	 * @return queued item cursor
	 */
	public static Cursor queryAll(Context context, String userIdHash, Uri queryUri) {
		String where = null;
		String[] whereArgs = null;
		// A null or empty hash means no user filter, so rows of every user are returned.
		if (userIdHash != null && userIdHash.length() > 0) {
			StringBuilder whereBuilder = new StringBuilder();
			whereBuilder.append(Columns.USER_ID_HASH);
			whereBuilder.append("= ?");
			where = whereBuilder.toString();
			whereArgs = new String[] { userIdHash };
		}
		return context.getContentResolver().query(queryUri, null, where, whereArgs,
				queryUri.equals(PROGRESS_URI) ? PROGRESS_SORT_ORDER : DEFAULT_SORT_ORDER);
	}
	
	/**
	 * queryItemProgress
	 * 
	 * @param context the Android context
	 * @param userIdHash
	 * @return progress upload progress of the item
	 */
	public static HttpMultipartClient.Progress queryItemProgress(Context context, String userIdHash) {
		Cursor c = queryAll(context, userIdHash, PROGRESS_URI);
		HttpMultipartClient.Progress progress = new HttpMultipartClient.Progress();
		
		// The last row in cursor order is used; with no rows the progress keeps the values its
		// constructor gave it.
		if (c != null && c.moveToLast()) {
			if (c.moveToLast()) {
				// The columns are read as text and parsed, so a null or non-numeric value throws
				// NumberFormatException.
				long bytesUploaded = Long.parseLong(c.getString(c.getColumnIndex(Columns.BYTES_UPLOADED)));
				long bytesToUpload = Long.parseLong(c.getString(c.getColumnIndex(Columns.BYTES_TO_UPLOAD)));
				progress.totalBytesSent = bytesUploaded;
				progress.totalBytesToSend = bytesToUpload;
			}
		}
		if (c != null) {
			c.close();
		}
		return progress;
	}
	
	/**
	 * Check queue for duplicates and update
	 * 
	 * @param context
	 */
	public static Long checkAndUpdateItemQueue(Context context, String userIdHash, MediaItem item, UploadType type) {
		Long retID = (long) -1;
		StringBuilder WHERE = new StringBuilder(
				UploadQueueItems.Columns.USER_ID_HASH)
				.append(" = ? AND ")
				.append(UploadQueueItems.Columns.ITEM_TITLE)
				.append("= ? AND ")
				.append(UploadQueueItems.Columns.SIZE)
				.append("= ? AND ")
				.append(UploadQueueItems.Columns.DATE_ADDED)
				.append("= ?");

		String name = item.getDisplayName();
		long size = item.getSize();
		// A missing date added is compared as 0, so it only matches rows that were stored with 0.
		Long dateAdded = (item.getDateAdded() == null) ? 0 : item.getDateAdded().getTime();
		
		Cursor cursor = context.getContentResolver().query(UploadQueueItems.CONTENT_URI,  
				new String[] { UploadQueueItems.Columns._ID, UploadQueueItems.Columns.ITEM_TITLE, UploadQueueItems.Columns.UPLOAD_TYPE },
				WHERE.toString(), new String[] { userIdHash, name, String.valueOf(size), dateAdded.toString() }, DEFAULT_SORT_ORDER);

		if(cursor != null)
		{
			if(cursor.moveToFirst()) 
			{
				// Only the first match's id is returned, but the update below applies to every row
				// matching the same four-column key.
				retID = cursor.getLong(cursor.getColumnIndex(UploadQueueItems.Columns._ID)); 

				ContentValues values = new ContentValues();
				// Stamping INSERTED again moves the existing entry to the back of its type group
				// under DEFAULT_SORT_ORDER, as if it had just been enqueued.
				values.put(Columns.UPLOAD_TYPE, type.getTypeCode()); // update upload type to current selection Manual or Wifi or Auto
				Date date = new Date();
				values.put(Columns.INSERTED, Long.valueOf(date.getTime()));

				int id = context.getContentResolver().update(UploadQueueItems.CONTENT_URI, values, 
						WHERE.toString(), new String[] { userIdHash, name, String.valueOf(size), dateAdded.toString() });

				// If the row vanished between the query and the update, zero rows change and -1 is
				// returned, so enqueueItem inserts a fresh row instead.
				if(id <= 0)
				{
					retID = (long) -1;
				}
			}
		}
		if(cursor != null) {
			cursor.close();
		}
		
		return retID;
	}
	
	/**
	 * updateUcmId update the ucm id to completed media item
	 * 
	 * @param context
	 * @param userIdHash
	 * @param previousItemId
	 * @param newItemId
	 * @return retID
	 */
	public static Long updateUcmId(Context context, String userIdHash, String previousItemId, String newItemId) {
		Long retID = (long) -1;
		StringBuilder WHERE = new StringBuilder(
				UploadQueueItems.Columns.USER_ID_HASH)
				.append(" = ? AND ")
				.append(UploadQueueItems.Columns.UCM_ID)
				.append(" = ?");

		Cursor cursor = context.getContentResolver().query(                            
				UploadQueueItems.COMPLETED_URI,                         
				new String[] { UploadQueueItems.Columns._ID },                    
				WHERE.toString(),                               
				new String[] { userIdHash, previousItemId },
				DEFAULT_SORT_ORDER);
		if(cursor != null)
		{
			if(cursor.moveToFirst()) 
			{
				// Only the first match's id is returned; the update renames the ucm id on every
				// completed row of this user that has the old one.
				retID = cursor.getLong(cursor.getColumnIndex(UploadQueueItems.Columns._ID)); 

				ContentValues values = new ContentValues();
				values.put(Columns.UCM_ID, newItemId); 
				WHERE = new StringBuilder(
						UploadQueueItems.Columns.USER_ID_HASH)
						.append(" = ? AND ")
						.append(UploadQueueItems.Columns.UCM_ID)
						.append(" = ?");

				int id = context.getContentResolver().update(UploadQueueItems.COMPLETED_URI, values,                            
						WHERE.toString(),                               
						new String[] { userIdHash, previousItemId });

				// Zero updated rows mean the row disappeared after the query, and -1 is returned.
				if(id <= 0)
				{
					retID = (long) -1;
				}
			}
		}
		if(cursor != null)
			cursor.close();
		return retID;
	}

	/**
	 * updateItemWithUploadId update the queue item with unique upload token
	 * 
	 * @param context
	 * @param userIdHash
	 * @param item
	 * @param uploadId
	 * @return returns an identifier for the database item with unique token
	 */
	public static Long updateItemWithUploadId(Context context, String userIdHash, MediaItem item, String uploadId) {
		Long retID = (long) -1;
		StringBuilder WHERE = new StringBuilder(
				UploadQueueItems.Columns.USER_ID_HASH)
				.append(" = ? AND ")
				.append(UploadQueueItems.Columns.ITEM_TITLE)
				.append("= ? AND ")
				.append(UploadQueueItems.Columns.SIZE)
				.append("= ?");
		// The match key leaves out date added, so every queued row with this title and size for
		// the user receives the upload id.
		String name = item.getDisplayName();
		String size = String.valueOf(item.getSize());

		Cursor cursor = context.getContentResolver().query(                            
				UploadQueueItems.CONTENT_URI,                         
				new String[] { UploadQueueItems.Columns._ID, UploadQueueItems.Columns.UPLOAD_ID },                    
				WHERE.toString(),                               
				new String[] { userIdHash, name, size },
				DEFAULT_SORT_ORDER);
		if(cursor != null)
		{
			if(cursor.moveToFirst()) 
			{
				retID = cursor.getLong(cursor.getColumnIndex(UploadQueueItems.Columns._ID)); 

				ContentValues values = new ContentValues();
				values.put(Columns.UPLOAD_ID, uploadId); 

				int id = context.getContentResolver().update(UploadQueueItems.CONTENT_URI, values,                            
						WHERE.toString(),                               
						new String[] { userIdHash, name, size });

				if(id <= 0)
				{
					retID = (long) -1;
				}
			}
		}
		if(cursor != null)
			cursor.close();
		return retID;
	}
	
	/**
	 * updateItemWithUcmId - updates the upload queue item with ucm id
	 * 
	 * @param context
	 * @param userIdHash
	 * @param item
	 * @param uploadId
	 * @return returns an identifier for the database item with unique id from ucm response
	 */
	public static Long updateItemWithUcmId(Context context, String userIdHash, MediaItem item, String uploadId) {
		Long retID = (long) -1;
		StringBuilder WHERE = new StringBuilder(
				UploadQueueItems.Columns.USER_ID_HASH)
				.append(" = ? AND ")
				.append(UploadQueueItems.Columns.ITEM_TITLE)
				.append("= ? AND ")
				.append(UploadQueueItems.Columns.SIZE)
				.append("= ?");
		String name = item.getDisplayName();
		String size = String.valueOf(item.getSize());

		Cursor cursor = context.getContentResolver().query(                            
				UploadQueueItems.CONTENT_URI,                         
				new String[] { UploadQueueItems.Columns._ID },                    
				WHERE.toString(),                               
				new String[] { userIdHash, name, size },
				DEFAULT_SORT_ORDER);
		if(cursor != null)
		{
			if(cursor.moveToFirst()) 
			{
				// As in updateItemWithUploadId, the key is user hash, title and size, and every
				// matching row gets the ucm id.
				retID = cursor.getLong(cursor.getColumnIndex(UploadQueueItems.Columns._ID)); 

				ContentValues values = new ContentValues();
				values.put(Columns.UCM_ID, uploadId); 

				int id = context.getContentResolver().update(UploadQueueItems.CONTENT_URI, values,                            
						WHERE.toString(),                               
						new String[] { userIdHash, name, size });

				if(id <= 0)
				{
					retID = (long) -1;
				}
			}
		}
		if(cursor != null)
			cursor.close();
		return retID;
	}
	
	/**
	 * queryItemCompleted check media item exist in digital locker
	 * 
	 * @param context
	 * @param userIdHash
	 * @param fileName
	 * @param extn
	 * @return true if exists
	 */
	public static boolean queryItemCompleted(Context context, String userIdHash, String fileName,String extn) {
		boolean value=false;
		if(fileName!=null && fileName.length()>0)
		{
			String whereString = Columns.USER_ID_HASH + " = ? AND " + Columns.ITEM_TITLE + "= ?";
			String name = fileName;
			String type=extn;
			// An extension is added only when the name lacks a known image extension, e.g. "photo"
			// with "image/png" becomes "photo.png", while "photo.JPG" stays as it is.
			name = checkAndAppendExtension(name,type);
			Cursor cursor = context.getContentResolver().query(                            
					COMPLETED_URI,                         
					new String[] { Columns.ITEM_TITLE },                    
					whereString,                               
					new String[] { userIdHash, name },
					DEFAULT_SORT_ORDER);
			// Any completed row with this user and title counts as existing, whatever its size.
			if(cursor != null && cursor.getCount()>0)
			{
				value=true;
			}
			if(cursor != null)
				cursor.close();
		}
		return value;
	}
	
	private static String checkAndAppendExtension(String name,String type) {
		if(name!=null && name.length()>0)
		{
			if(!checkExtentionExists(name))
			{
				name+=getFileExtention(type);
				Log.d(TAG, "file extention does not exist");
			}
		}
		return name;
	}

	private static boolean checkExtentionExists(String name) {
		boolean value=false;
		String token[] = null;
		// Splits on a literal dot and checks the last token, so a name with no dot is checked as a
		// whole: "png" counts as having an extension.
		token = name.split("\\.");
		Log.d(TAG, "split length "+token.length);
		if(token.length>0)
		{
			if(token[token.length-1].equalsIgnoreCase("png"))
			{
				value=true;
			}else if(token[token.length-1].equalsIgnoreCase("gif"))
			{
				value=true;
			}else if(token[token.length-1].equalsIgnoreCase("bmp"))
			{
				value=true;
			}else if(token[token.length-1].equalsIgnoreCase("jpg") || token[token.length-1].equalsIgnoreCase("jpeg"))
			{
				value=true;
			}
		}
		return value;
	}

	private static String getFileExtention(String type) {
		// An empty result leaves the name unchanged when the type is null or names no known image
		// format.
		String value="";
		if(type!=null)
		{
			if(type.toLowerCase().contains("png"))
			{
				value=".png";
			}else if(type.toLowerCase().contains("jpg") || type.toLowerCase().contains("jpeg"))
			{
				value=".jpg";
			}
			if(type.toLowerCase().contains("gif"))
			{
				value=".gif";
			}else if(type.toLowerCase().contains("bmp"))
			{
				value=".bmp";
			}
		}
		return value;
	}

	public static boolean isAutoUploadEnabled(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(UploadQueueItems.PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		
		boolean autoUploadEnabled = false;
		if (prefs != null) {
			// Auto upload stays off until the preference has been written as true.
			autoUploadEnabled = prefs.getBoolean(UploadQueueItems.AUTOUPLOAD_ENABLED_PREF, false);
		}	
		return autoUploadEnabled;
	}
	
	/**
	 * UploadQueue table constants
	 */
	public static class Columns {
		public static final String _ID = "_id";
		public static final String USER_ID_HASH = "user_id_hash";
		public static final String FILE_PATH = "file_path";
	    public static final String FILE_HASH = "file_hash";
	    public static final String MIME_TYPE = "mime_type";
	    public static final String ITEM_TITLE = "item_title";
	    public static final String UPLOAD_TYPE = "upload_type";
	    public static final String INSERTED = "inserted";
	    public static final String SIZE = "size";
	    public static final String DATE_ADDED = "date_added";
	    public static final String DATE_MODIFIED = "date_modified";
	    public static final String UPLOAD_ID = "upload_id";
	    public static final String UCM_ID = "ucm_id";
	    public static final String BYTES_UPLOADED = "bytes_uploaded";
	    public static final String BYTES_TO_UPLOAD = "bytes_to_upload";
	}
	
	
	public enum UploadType {

		/**
		 * The codes are what gets stored in the UPLOAD_TYPE column, and their letter order sets
		 * the queue order.
		 */
		MANUAL('M'), 
		AUTO('T'), 
		WIFI('W');

		private String typeCode;

		UploadType(char code) {
			// Stored as a one-character string so it can go into a text column and selection args.
			this.typeCode = Character.toString(code);
		}

		public String getTypeCode() {
			return this.typeCode;
		}

	}
	/**
	 * Only static helpers are provided; the class cannot be instantiated.
	 */
	private UploadQueueItems() {}
}
