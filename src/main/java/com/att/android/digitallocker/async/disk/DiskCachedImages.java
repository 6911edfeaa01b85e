package com.att.android.digitallocker.async.disk;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static helpers over DiskCacheProvider. Every public method is synchronized on this class. That
 * serializes callers in this process only; other writers through the provider are not serialized.
 */
public final class DiskCachedImages {

    private static final String TAG = "DigitalLocker.DiskCachedImages";

    /**
     * Must equal the provider's registered authority. The matcher routes in DiskCacheProvider are
     * built from it.
     */
    public static final String AUTHORITY = "com.att.android.digitallocker.diskcacheprovider";
    public static final Uri CACHE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/cached_images");
    public static final Uri DEVICE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/device_images");
    private static final String DEFAULT_SORT_ORDER = "_id";

     /*
      *  The CachedImageType enum values are used for persisting/caching data.
      *  Don't change any of the existing values (you can add new ones, though).
      */
    public enum CachedImageType {

        /**
         * These letters are stored in the image_type column. Changing one leaves existing rows
         * unreachable by type.
         */
        THUMBNAIL('T'), TIMELINE('L'), FULLSIZE('F');

        private String typeCode;

        CachedImageType(char typeCode) {
            this.typeCode = Character.toString(typeCode);
        }

        public String getTypeCode() {
            return typeCode;
        }
    }

    public static class CacheColumns {
        public static final String _ID = "_id";
        public static final String CONTENT_ID = "content_id";
        public static final String FILE_PATH = "file_path";
        public static final String IMAGE_TYPE = "image_type";
        public static final String LAST_ACCESS = "last_access";
    }

    public static class DeviceImageColumns {
        public static final String _ID = "_id";
        public static final String CONTENT_ID = "content_id";
        public static final String FILE_PATH = "file_path";
    }

    private DiskCachedImages() {
    }

    /**
     * Returns the path of the lowest-_id matching row, or null. A hit also writes: it refreshes
     * last_access, which delays eviction of that entry.
     */
    public static synchronized String queryCachedFilePath(Context context, String contentId, CachedImageType type) {
        Cursor c = null;
        String filePath = null;
        try {
            String[] projection = {CacheColumns.FILE_PATH};
            String selection = CacheColumns.CONTENT_ID + "=? AND " + CacheColumns.IMAGE_TYPE + "='" + type.getTypeCode() + "'";
            String sortOrder = DEFAULT_SORT_ORDER;
            String[] selectionArgs = {contentId};
            c = context.getContentResolver().query(CACHE_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
            if (c != null) {
                if (c.moveToFirst()) {  // use the first one found, if there are multiple:
                    int colIndex = c.getColumnIndex(CacheColumns.FILE_PATH);
                    filePath = c.getString(colIndex);
                    Log.d(TAG, "found cached item: " + filePath);

                    // update the last access
                    updateLastCachedFilePathAccess(context, contentId, type);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return filePath;
    }

    /*
     * Gets the number of cached files for a given type; -1 if none were found.
     */
    public static synchronized int queryCachedFileCount(Context context, CachedImageType type) {
        Cursor c = null;
        int rowCount = -1;

        try {
            String[] projection = {CacheColumns._ID};
            String selection = CacheColumns.IMAGE_TYPE + "='" + type.getTypeCode() + "'";
            String sortOrder = DEFAULT_SORT_ORDER;
            c = context.getContentResolver().query(CACHE_CONTENT_URI, projection, selection, null, sortOrder);
            if (c != null) {
                // A non-empty result gives the full row count, at least 1. So -1 is never confused
                // with a real count.
                if (c.moveToFirst()) {   // if moveToFirst returns false, it means "empty record set"
                    rowCount = c.getCount();
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        Log.d(TAG, "Counted " + rowCount + " cached items of type " + type);

        return rowCount;
    }

    /*
     * Updates the last_access time in the table for the specified contentId record.
     */
    public static synchronized long updateLastCachedFilePathAccess(Context context, String contentId, CachedImageType type) {

        Log.d(TAG, "updateLastCachedFilePathAccess().  contentId:" + contentId + ", type:" + type);

        // Update the last_access so we can see when the file was last accessed for cache cleanup.
        ContentValues initialValues = new ContentValues();
        initialValues.put(CacheColumns.LAST_ACCESS, new Date().getTime());
        initialValues.put(CacheColumns.IMAGE_TYPE, type.getTypeCode());
        String selection = CacheColumns.CONTENT_ID + "=? AND " + CacheColumns.IMAGE_TYPE + "='" + type.getTypeCode() + "'";
        String[] selectionArgs = {contentId};
        long updatedRows = context.getContentResolver().update(DiskCachedImages.CACHE_CONTENT_URI, initialValues, selection, selectionArgs);

        Log.d(TAG, "updated " + updatedRows + " rows in the cache table for contentId:" + contentId);

        return updatedRows;
    }

    /**
     * Attempts to add an entry, and then deletes older entries as necessary to keep
     * the cache size at or under the count limit.
     *
     * @param contentId  The contentId for the cache entry.
     * @param cacheType  The cache item type (thumbnail, timeline, fullsize, etc.).
     * @param filePath   The full path and filename of the cache item.
     * @param maxCount   The maximum number of allowed entries for the cache type.
     * @return Returns a list of filepaths that were deleted to make room for the new entry.
     */
    public static synchronized List<String> addCachedFilePath(Context context, String contentId, CachedImageType cacheType, String filePath, int maxCount) {

        List<String> deletedFiles = null;

        long id = addCachedFilePath(context, contentId, cacheType, filePath);

        // Row ids start at 1, so this skips cleanup only when the insert returned -1.
        if (id > 0) {
            // A new entry was added... do cleanup
            int currentCount = queryCachedFileCount(context, cacheType);
            if (currentCount > maxCount) {
                int excessItems = currentCount - maxCount;
                deletedFiles = deleteOldestCachedFilePaths(context, excessItems, cacheType);
            }
        }

        return deletedFiles;
    }

    /*
     * Inserts a new entry into the DB, replacing any existing record for the contentId and type.
     */
    public static synchronized long addCachedFilePath(Context context, String contentId, CachedImageType type, String filePath) {

        Log.d(TAG, "addCachedFilePath().  contentId:" + contentId + ", type:" + type);

        // Check if a record already exists for the contentId (we can only return one).
        String cachedFilePath = queryCachedFilePath(context, contentId, type);
        if (cachedFilePath != null) {
            // a cached entry already exists for this contentId, so delete it before inserting the new one.
            Log.d(TAG, "a cache entry for contentId:" + contentId + ", type:" + type + " already exists; deleting it.");
            // Removes every row for this contentId and type, so duplicates are removed as well.
            deleteCachedFilePath(context, contentId, type);
        }

        // Insert the new cached file record into the database.
        ContentValues initialValues = new ContentValues();
        initialValues.put(CacheColumns.CONTENT_ID, contentId);
        initialValues.put(CacheColumns.FILE_PATH, filePath);
        initialValues.put(CacheColumns.IMAGE_TYPE, type.getTypeCode());
        initialValues.put(CacheColumns.LAST_ACCESS, new Date().getTime());
        Uri uri = context.getContentResolver().insert(CACHE_CONTENT_URI, initialValues);
        long id = -1;
        if (uri != null) {
            // The last path segment of the returned item URI is the new row id.
            id = ContentUris.parseId(uri);
        }

        return id;
    }

    /*
     * Deletes the specified contentId record from the disk cache DB.
     */
    public static synchronized long deleteCachedFilePath(Context context, String contentId, CachedImageType type) {

        Log.d(TAG, "deleteCachedFilePath().  contentId:" + contentId + ", type:" + type);

        // delete the database entry
        String selection = CacheColumns.CONTENT_ID + "=? AND " + CacheColumns.IMAGE_TYPE + "='" + type.getTypeCode() + "'";
        String[] selectionArgs = {contentId};
        long deletedRows = context.getContentResolver().delete(CACHE_CONTENT_URI, selection, selectionArgs);
        Log.d(TAG, "deleted " + deletedRows + " rows for contentId:" + contentId);

        return deletedRows;
    }

    /*
     * Deletes ALL cached items.
     */
    public static synchronized long deleteAllCachedFilePaths(Context context) {

        Log.d(TAG, "deleteAllCachedFilePaths().");

        return context.getContentResolver().delete(CACHE_CONTENT_URI, null, null);
    }

    /*
     * Deletes the specified number of items from the cache DB, starting with the oldest - based on last_access.
     * The file paths of the deleted items will be returned within the returned list.
     */
    public static synchronized List<String> deleteOldestCachedFilePaths(Context context, int numToDelete, CachedImageType type) {

        Log.d(TAG, "Deleting the oldest " + numToDelete + " cache items for type " + type + " from the table.");

        List<String> deletedFiles = new ArrayList<String>(1);
        List<String> deletedContentIds = new ArrayList<String>(1);

        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        try {
            String[] projection = {CacheColumns.FILE_PATH, CacheColumns.CONTENT_ID, CacheColumns.LAST_ACCESS};
            String selection = CacheColumns.IMAGE_TYPE + "='" + type.getTypeCode() + "'";
            String sortOrder = CacheColumns.LAST_ACCESS + " ASC"; // Sort oldest to newest so we can iterate thru and grab item IDs.
            c = resolver.query(CACHE_CONTENT_URI, projection, selection, null, sortOrder);
            if (c != null) {
                if (c.moveToFirst()) {  // if it returns false, it means "empty record set"
                    // Collect the oldest items first; the actual deletes happen afterwards.
                    for (int position = 0; position < numToDelete; position++) {
                        // This becomes true when numToDelete exceeds the number of rows of this
                        // type.
                        if (c.isAfterLast()) { // in case we run out of rows
                            break;
                        }
                        int colIndex = c.getColumnIndex(CacheColumns.FILE_PATH);
                        String path = c.getString(colIndex);
                        colIndex = c.getColumnIndex(CacheColumns.CONTENT_ID);
                        String id = c.getString(colIndex);
                        colIndex = c.getColumnIndex(CacheColumns.LAST_ACCESS);
                        Long lastAccess = c.getLong(colIndex);
                        Log.d(TAG, "Adding contentId=" + id + ", path=" + path + ", type:" + type + ", last_access=" + lastAccess + " for deletion");
                        deletedFiles.add(path);
                        deletedContentIds.add(id);

                        c.moveToNext();
                    }

                    // Now delete the items based on their ID's.
                    for (String id : deletedContentIds) {
                        String selectStr = CacheColumns.CONTENT_ID + "=? AND " + CacheColumns.IMAGE_TYPE + "='" + type.getTypeCode() + "'";
                        int deletedRows = resolver.delete(CACHE_CONTENT_URI, selectStr, new String[] {id});
                        Log.d(TAG, "deleted " + deletedRows + " rows for contentId " + id);
                    }

                    Log.d(TAG, "deleted " + deletedFiles.size() + " entries from the cache table.");
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return deletedFiles;
    }

    /*
     * Returns the filepath for a given on-device contentId; null if not found.
     */
    public static synchronized String queryDeviceFilePath(Context context, String contentId) {
        Cursor c = null;
        String filePath = null;
        try {
            String[] projection = {DeviceImageColumns.FILE_PATH};
            String selection = DeviceImageColumns.CONTENT_ID + "=?";
            String sortOrder = DEFAULT_SORT_ORDER;
            String[] selectionArgs = {contentId};
            c = context.getContentResolver().query(DEVICE_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
            if (c != null) {
                if (c.moveToFirst()) {  // use the first one found, if there are multiple:
                    int colIndex = c.getColumnIndex(DeviceImageColumns.FILE_PATH);
                    filePath = c.getString(colIndex);
                    Log.d(TAG, "found on-device item: " + filePath);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return filePath;
    }

    /*
     * Adds a new on-device image record.
     */
    public static synchronized long addDeviceImageFilePath(Context context, String contentId, String filePath) {
        // If a row w/contentId already exists, replace it:
        String cachedFilePath = queryDeviceFilePath(context, contentId);
        if (cachedFilePath != null) {
            deleteDeviceImageFilePath(context, contentId);
        }

        ContentValues initialValues = new ContentValues();
        initialValues.put(DeviceImageColumns.CONTENT_ID, contentId);
        initialValues.put(DeviceImageColumns.FILE_PATH, filePath);
        Uri uri = context.getContentResolver().insert(DEVICE_CONTENT_URI, initialValues);
        long id = -1;
        if (uri != null) {
            id = ContentUris.parseId(uri);
        }

        return id;
    }

    /*
     * Deletes the specified contentId record for a device image.
     */
    public static synchronized long deleteDeviceImageFilePath(Context context, String contentId) {
        String selection = DeviceImageColumns.CONTENT_ID + "=?";
        return context.getContentResolver().delete(DEVICE_CONTENT_URI, selection, new String[] {contentId});
    }

    /*
     * Deletes ALL device image file paths.
     */
    public static synchronized long deleteAllDeviceImageFilePaths(Context context, String contentId) {
        return context.getContentResolver().delete(DEVICE_CONTENT_URI, null, null);
    }

}
