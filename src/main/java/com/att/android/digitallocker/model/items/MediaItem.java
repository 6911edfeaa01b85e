/*
 * Builds a media record from an Android content or file Uri by reading MediaStore columns through
 * a ContentResolver and filling the inherited Item fields: path, dates, names, MIME type, size,
 * title and an optional thumbnail. The overridden setMimeType also derives mediaType, and the
 * thumbnail branches read mediaType, so the MIME type must be set before the thumbnail step. The
 * local-upload path accepts providers that lack some columns. When such a provider gives no usable
 * file path, it copies the content to a temp file under external storage. Thumbnails come from
 * MediaStore's MINI_KIND thumbnails or from getThumbnailFromFile, which decodes the file directly.
 */
package com.att.android.digitallocker.model.items;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.att.android.digitallocker.async.disk.ImageDeviceLoaderTask;
import com.att.android.digitallocker.utils.BitmapOptimizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class MediaItem extends Item {
	private static final String TAG = "DigitalLocker.MediaItem";
	private Uri uri;
    private String thumbnailUrl;
    /**
     * uploadId and uploadType are only stored and returned here; nothing in this class reads them.
     */
    private String uploadId;
    private String uploadType;
    
    private static final String TEMP_DIR= "Android/data/com.att.android.digitallocker/temp/";   
    
	public static enum Type {
		PHOTO, VIDEO, TRACK, FILE, UNKNOWN
	}
	
	public class Columns extends Item.Columns {
        public final static String MEDIA_TYPE = "MEDIA_TYPE";
	}
	
	/**
	 * Written only by setMimeType, so it stays null on an item whose MIME type was never set.
	 */
	private Type mediaType;
	/**
	 * Set only through setOrientation; initialize reads ORIENTATION into a local variable and
	 * never stores it here.
	 */
	private int orientation;

	/**
	 * Sets the inherited type code to 2; every other constructor chains here first.
	 */
	public MediaItem() {
        type = 2;
	}

    public MediaItem(Uri uri, ContentResolver contentResolver) {
        this(uri, contentResolver, true);
	}

	/**
	 * Runs a content-provider query, and possibly a bitmap decode, inside the constructor.
	 */
	public MediaItem(Uri uri, ContentResolver contentResolver, boolean returnThumbnail) {		
		this();
		this.uri = uri; 
		initialize(uri, contentResolver, returnThumbnail);		
	}

    /**
     * When localUpload is true, any exception from initializeExternal is logged and swallowed, so
     * the item may be left partly filled.
     */
    public MediaItem(Uri uri, ContentResolver contentResolver, boolean returnThumbnail, boolean localUpload) {
        this();
        this.uri = uri;
        if(localUpload) {
            try {
                initializeExternal(uri, contentResolver, returnThumbnail);
            } catch (Exception e) {
                Log.e(TAG, "Failed to initilize media item for an external to locker item");
                e.printStackTrace();
            }

        } else {
            initialize(uri, contentResolver, returnThumbnail);
        }
    }

    /**
     * Every column is optional here: an index of -1 selects a fallback value instead of failing.
     * Schemes other than content and file are only logged, and the fields stay unset.
     */
    private void initializeExternal(Uri uri, ContentResolver contentResolver, boolean returnThumbnail) throws Exception{
        if(uri.getScheme().equals("content")) {
            Log.d(TAG, "External content scheme upload");

            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            try {
            int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int dateAddedIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
            int dateModifiedIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
            int displayNameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            int mimeTypeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
            int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
            int titleIndex = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE);

            if(cursor.moveToFirst()) {

                if(dateAddedIndex != -1) {
                    // DATE_ADDED is in seconds and Date needs milliseconds, so 1,700 s becomes
                    // 1,700,000 ms.
                    setDateAdded(new Date(cursor.getLong(dateAddedIndex) * 1000));
                } else {
                    setDateAdded(new Date());
                }

                if(dateModifiedIndex != -1) {
                    setDateModified(new Date(cursor.getLong(dateModifiedIndex) * 1000));
                } else {
                    // Reuses the inherited dateAdded value set just above.
                    setDateModified(dateAdded);
                }

                if(displayNameIndex != -1) {
                    setDisplayName(cursor.getString(displayNameIndex));
                } else {
                    setDisplayName(new Date().toString()+" "+String.valueOf(System.currentTimeMillis()));
                }

                if(mimeTypeIndex != -1) {
                    setMimeType(cursor.getString(mimeTypeIndex));
                } else {
                    try{
                        String path = uri.getPath();
                        // Takes the text after the last dot, so "/a/b/pic.jpg" gives "jpg". With
                        // no dot, lastIndexOf returns -1 and the whole path is used. An unknown
                        // extension yields null, which setMimeType maps to UNKNOWN.
                        String extension = path.substring(path.lastIndexOf('.') + 1, path.length());
                        setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
                    } catch (Exception e) {
                        Log.w(TAG, "Error trying to parse extension and mime type");
                        setMimeType("undefine");
                    }

                }

                if(titleIndex != -1) {
                    setTitle(cursor.getString(titleIndex));
                } else {
                    setTitle(new Date().toString()+" "+String.valueOf(System.currentTimeMillis()));
                }

                // Becomes true when the DATA column is missing or names a file that does not
                // exist.
                boolean copyToTemp = false;

                if(dataIndex != -1) {
                    File tmpFile = new File(cursor.getString(dataIndex));
                    if(tmpFile.exists()) {
                        setPath(cursor.getString(dataIndex));
                        if(sizeIndex != -1) {
                            setSize(cursor.getLong(sizeIndex));
                        } else {
                            // Size is 0 when the provider has no SIZE column.
                            setSize(0);
                        }
                    } else {
                        copyToTemp = true;
                    }
                } else {
                    copyToTemp = true;
                }

                // No readable file path in the provider: copy the content into a temp file
                if(copyToTemp) {
                    Log.d(TAG, "Unable to find usuable path in content provider");
                    File tempDir = new File(Environment.getExternalStorageDirectory(), TEMP_DIR);
                    // The result of mkdirs is ignored; the exists check below decides whether to
                    // copy.
                    tempDir.mkdirs();
                    if(tempDir.exists()) {
                        // The temp file is named by the current millisecond count and has no
                        // extension.
                        File tempFile = new File(Environment.getExternalStorageDirectory(), TEMP_DIR+String.valueOf(System.currentTimeMillis()));

                        Log.d(TAG, "About to write temp file: "+tempFile.getPath());
                        InputStream fis = null;
                        OutputStream fos = null;

                        try{
                            fis = contentResolver.openInputStream(uri);
                            fos = new FileOutputStream(tempFile);
                            // Copies in 1 KB chunks until read returns 0 or -1.
                            byte[] b = new byte[1024];
                            int c;
                            while((c =fis.read(b)) > 0) {
                                fos.write(b, 0, c);
                            }
                            fos.close();
                            fis.close();
                            // Path and size are set only after a complete copy; if the copy fails,
                            // both stay unset.
                            setPath(tempFile.getPath());
                            setSize(tempFile.length());

                        } catch (Exception e) {
                            Log.d(TAG, "Failure writing temp file");
                            e.printStackTrace();
                        } finally {
                            // Closes whatever the try block did not reach. An IOException thrown
                            // here leaves initializeExternal and is caught by the four-argument
                            // constructor.
                            if(fis != null) {
                                fis.close();
                            }
                            if(fos != null) {
                                fos.close();
                            }
                        }
                    } else {
                        Log.e(TAG, "Unable to create temp dir: "+tempDir.getPath());
                    }

                }

                // getColumnIndex gives -1 when there is no _ID column; getInt(-1) then throws, and
                // the catch falls back to decoding the file.
                if(returnThumbnail) {
                    try {
                        if(getMediaType() == Type.VIDEO){
                            setThumbnail(MediaStore.Video.Thumbnails.getThumbnail( contentResolver, cursor.getInt( cursor.getColumnIndex(MediaStore.MediaColumns._ID) ), MediaStore.Images.Thumbnails.MINI_KIND, BitmapOptimizer.getDLBitmapOptions() ));
                        } else {
                            setThumbnail(MediaStore.Images.Thumbnails.getThumbnail( contentResolver, cursor.getInt( cursor.getColumnIndex(MediaStore.MediaColumns._ID) ), MediaStore.Images.Thumbnails.MINI_KIND, BitmapOptimizer.getDLBitmapOptions() ));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error trying to read thumbnail from MediaStore");
                        e.printStackTrace();
                        setThumbnail(getThumbnailFromFile(getPath()));
                    }

                    // MediaStore can return null without throwing, so this check covers that case
                    // as well.
                    if(getThumbnail() == null) {
                        setThumbnail(getThumbnailFromFile(getPath()));
                    }

                }
            }

            } finally {
                cursor.close();
            }

        } else if(uri.getScheme().equals("file")) {
            Log.d(TAG, "External file scheme upload");

            // No cursor is used for file Uris: dateAdded is the current time and dateModified
            // comes from the file's lastModified.
            File file = new File(uri.getPath());

            String fileName = file.getName();
            setPath(uri.getPath());
            setSize(file.length());
            setDateAdded(new Date());
            setDateModified(new Date(file.lastModified()));
            setDisplayName(fileName);

            try{
                String extension = fileName.substring(fileName.lastIndexOf('.') + 1, fileName.length());
                setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
            } catch (Exception e) {
                Log.w(TAG, "Error trying to parse extension and mime type");
                setMimeType("undefined");
            }
            setTitle(fileName);
            if(returnThumbnail) {
                setThumbnail(getThumbnailFromFile(uri.getPath()));
            }

        } else {
            Log.w(TAG, "Unsupported scheme: "+uri.getScheme());
        }

    }

    /**
     * Returns null when the file is missing, cannot be read, or decoding runs out of memory.
     * Otherwise it decodes with an inSampleSize from ImageDeviceLoaderTask.determineSampleSize(60,
     * 60, path) and passes the bitmap through rotateJpegBitmap.
     */
    public static Bitmap getThumbnailFromFile(String filePath) {
        Bitmap thumbnail = null;
        InputStream is = null;
        try {
            File oFile = new File(filePath);
            if(oFile.exists()) {
                Log.d(TAG, "Generating thumbnail for: " + oFile.getPath());

                try {
                    BitmapFactory.Options filterOptions = BitmapOptimizer.getDLBitmapOptions();
                    filterOptions.inSampleSize = ImageDeviceLoaderTask.determineSampleSize(60, 60, filePath);
                    is = new FileInputStream(filePath);
                    thumbnail = BitmapFactory.decodeStream(is, null, filterOptions);
                    thumbnail = ImageDeviceLoaderTask.rotateJpegBitmap(thumbnail, filePath);
                }

                catch (IOException e) {
                    Log.e(TAG, "Error reading file: " + filePath, e);
                } catch (OutOfMemoryError e) {
                    Log.e(TAG, "OutOfMemoryError encountered while reading " + filePath);
                    // Catching OutOfMemoryError turns a large image into a null thumbnail instead
                    // of a crash.
                    thumbnail = null;
                }

            } else {
                Log.d(TAG, "Device file no longer exists: " + filePath);
            }
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Failed to close
                }
            }
        }

        return thumbnail;
    }

	/**
	 * Unlike initializeExternal, this method reads each column without checking for -1, except
	 * ORIENTATION, so the provider must supply the standard MediaStore columns.
	 */
	private void initialize(Uri uri, ContentResolver contentResolver, boolean returnThumbnail) {
		Cursor cursor = contentResolver.query(uri, null, null, null, null);		
		try {
		int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
		int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
		int dateAddedIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
		int dateModifiedIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
		int displayNameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
		int mimeTypeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
		int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
		int titleIndex = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE);		
		int orientationIndex = cursor.getColumnIndex(MediaStore.MediaColumns.ORIENTATION);		
			
		if (cursor.moveToFirst()) {	
			setPath(cursor.getString(dataIndex));
			setDateAdded(new Date(cursor.getLong(dateAddedIndex) * 1000));
            // A DATE_MODIFIED of 0 is treated as absent, and the added date is used instead.
            if(cursor.getLong(dateModifiedIndex) != 0) {
                setDateModified(new Date(cursor.getLong(dateModifiedIndex) * 1000));
            } else {
                setDateModified(dateAdded);
            }
			setDisplayName(cursor.getString(displayNameIndex));
			setMimeType(cursor.getString(mimeTypeIndex));
			setSize(cursor.getLong(sizeIndex));
			setTitle(cursor.getString(titleIndex));
			if(returnThumbnail){
				// Local copy of the orientation; it only rotates the thumbnail and does not update
				// the field.
				int orientation = 0;
				if(orientationIndex >= 0){
					orientation = cursor.getInt(orientationIndex);
				}
                Bitmap tmpBitmap;
                if(getMediaType() == Type.VIDEO){
                    tmpBitmap = MediaStore.Video.Thumbnails.getThumbnail( contentResolver, cursor.getInt( idIndex ), MediaStore.Images.Thumbnails.MINI_KIND, BitmapOptimizer.getDLBitmapOptions() );
                } else {
                    tmpBitmap = MediaStore.Images.Thumbnails.getThumbnail( contentResolver, cursor.getInt( idIndex ), MediaStore.Images.Thumbnails.MINI_KIND, BitmapOptimizer.getDLBitmapOptions() );
                    // Only non-video items fall back to decoding the file.
                    if(tmpBitmap == null) {
                        tmpBitmap = getThumbnailFromFile(getPath());
                    }
                }
                // Rotates by the stored degrees. For example, 90 turns a 320x240 bitmap into
                // 240x320; the true flag filters the result.
                if(orientation != 0 && tmpBitmap != null){
                    Matrix matrix = new Matrix();
                    matrix.postRotate(orientation);
                    tmpBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, true);
                }
                setThumbnail(tmpBitmap);
			}
				
		}
		
		} finally {
			cursor.close();
		}
	}

	@Override
	public void setMimeType(String mimeType) {
		super.setMimeType(mimeType);

		if(mimeType == null){
            mediaType = Type.UNKNOWN;
        } else if (mimeType.toLowerCase().startsWith("video")) {
			mediaType = Type.VIDEO;
		} else if (mimeType.toLowerCase().startsWith("photo") || mimeType.toLowerCase().startsWith("image")) {
			mediaType = Type.PHOTO;
		} else if (mimeType.toLowerCase().startsWith("track")) {
			mediaType = Type.TRACK;
		} else {
            mediaType = Type.FILE;
        }

		Log.d(TAG, "setMimeType(), converting mimeType:" + mimeType + " to mediaType:" + mediaType);
	}
	
	
	@Override
	public String toString() {
		String ret = super.toString();
		ret = ret + "Orientation.........: " + getOrientation() + "\n";
		return ret;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getOrientation() {
		return orientation;
	}

	public Type getMediaType() {
		return mediaType;
	}

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Returns the Uri passed to the constructor, or null for an item built with the no-arg
     * constructor.
     */
    public Uri getMediaUri() {
        return uri;
    }

    public void setUploadType(String type) {
        uploadType = type;
    }

    public String getUploadType() {
        return uploadType;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

}
