package com.att.android.digitallocker.bsca.cursor;

import android.database.AbstractCursor;
import android.database.CursorIndexOutOfBoundsException;

import com.att.eds.digitallocker.bsca.model.BscaGroup;
import com.att.eds.digitallocker.bsca.model.BscaObject;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Metadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An Cursor implementation for DigitalLocker bsca list
 */
public abstract class  BscaCursor extends AbstractCursor {

   protected static final String _ID = "_ID"; // required for adapters

   protected static final List<String> IMAGE_FORMATS = Arrays.asList("jpg", "png", "jpeg; charset=binary", "bmp", "png", "tiff", "svg", "exif", "gif");
   protected static final List<String> PHOTO_FORMATS = Arrays.asList("jpg", "png", "jpeg; charset=binary", "bmp", "png", "tiff", "svg", "exif", "gif");
   protected static final List<String> VIDEO_PREVIEW_FORMATS = Arrays.asList("mp4");
   protected static final List<String> VIDEO_FORMATS = Arrays.asList("asf", "avi", "bbd", "cnp", "div", "ffm", "h264", "3gp", "flv", "gpp", "mov", "mp4",
           "mp4v", "mpv", "ogv", "rvd", "sor", "tha", "vid", "wmv", "3gpp; charset=binary", "mp4; charset=binary",
           "quicktime; charset=binary", "rm", "mpeg", "mpg", "mpeg; charset=binary", "mpg; charset=binary");
   protected static final List<String> MUSIC_FORMATS = Arrays.asList("aac", "aif", "au", "flac", "gppa", "mp2", "mp2ta", "mp3", "mp4a", "ogg", "ra", "wav", "wma", "m4a", "m4p");
   protected static final List<String> TRACK_PREVIEW_FORMATS = Arrays.asList("aac");
   protected static final List<String> TRACK_PREVIEW_BITRATES = Arrays.asList("64k");
   protected static final List<String> PDF_FILE_FORMATS = Arrays.asList("pdf", "pdf; charset=binary");
   protected static final List<String> MSWORD_FILE_FORMATS = Arrays.asList("doc","docx", "msword; charset=binary", "vnd.openxmlformats-officedocument.wordprocessingml.document");
   protected static final List<String> POWERPOINT_FILE_FORMATS = Arrays.asList("ppt", "pps", "pptx", "vnd.ms-office; charset=binary", "vnd.openxmlformats-officedocument.presentationml.slideshow");
   protected static final List<String> ZIP_FILE_FORMATS = Arrays.asList("zip", "zip; charset=binary");
   protected static final List<String> EXCEL_FILE_FORMATS = Arrays.asList("xls", "xlsx", "vnd.ms-excel; charset=binary", "vnd.openxmlformats-officedocument.spreadsheetml.sheet");

   public static final String ID = "ID";
   public static final String LARGE_PREVIEW_URL = "LARGE_PREVIEW_URL";
   public static final String MEDIUM_PREVIEW_URL = "MEDIUM_PREVIEW_URL";
   public static final String SMALL_PREVIEW_URL = "SMALL_PREVIEW_URL";
   public static final String URL = "URL";
   public static final String DIMENSION = "DIMENSION";
   public static final String OVERLAY = "OVERLAY";
   public static final String OVERLAY_SMALL = "OVERLAY_SMALL";
   public static final String ARTIST_AND_ALBUM = "ARTIST_AND_ALBUM";
   public static final String TRACK_NAME = "TRACK_NAME";
   public static final String TRACK_PREVIEW_URL = "TRACK_PREVIEW_URL";
   public static final String TRACK_STREAM_URL = "TRACK_STREAM_URL";
   public static final String ARTIST = "ARTIST";
   public static final String ALBUM = "ALBUM";
   public static final String FILE_NAME = "FILE_NAME";
   public static final String VIDEO_PREVIEW_URL = "VIDEO_PREVIEW_URL";
   public static final String VIDEO_STREAM_URL = "VIDEO_STREAM_URL";
   public static final String IS_INFECTED = "INFECTED";
   public static final int INFECTED_NO = 0;
   public static final int INFECTED_YES = 1;
   public static final String IS_DRM_PROTECTED = "DRM_PROTECTED";
   public static final int DRM_PROTECTED_NO = 0;
   public static final int DRM_PROTECTED_YES = 1;
   public static final String CREATION_DATE = "CREATION_DATE";
   public static final String CONTENT_SIZE = "CONTENT_SIZE";
   public static final String UPLOAD_DATE_AND_SIZE = "UPLOAD_DATE_AND_SIZE";
   private static final String DRM_INFECTED = "1";
   private static final String AV_STATUS_OK = "OK";
   private String[] mColumnNames;
   private int mColumnCount;

   protected static final int PREVIEW_CONTENT_SIZE_THRESHOLD = 200000;  // 200 k threshold

   private List<BscaObject> mOriginalList;
   private List<BscaObject> mFilteredList;
   private CharSequence mFilter;
   private static final boolean ITEM_NOT_REMOVED = true;

   private static final boolean ITEM_REMOVED = true;

   /**
    * The column count is fixed here. get() rejects any column outside 0..count-1.
    */
   public BscaCursor(String[] columnNames) {
      mColumnNames = columnNames;
      mColumnCount = mColumnNames.length;
      mOriginalList = new ArrayList<BscaObject>();
      mFilteredList = mOriginalList;
	}

   @Override public String[] getColumnNames() {
		return mColumnNames;
	} 

   @Override public int getCount() {
		return mFilteredList.size();
	}

   @Override public String getString(int column) {
      // A null value reads as null here and as 0 in the numeric getters. Non-Number values are
      // parsed from their text, so non-numeric text throws NumberFormatException.
      Object value = get(column);
      if (value == null) return null;
		return value.toString();
	}

   @Override public short getShort(int column) {
      Object value = get(column);
      if (value == null) return 0;
      return value instanceof Number ? ((Number) value).shortValue() : Short.parseShort(value.toString());
   }

   @Override public int getInt(int column) {
		Object value = get(column);
      if (value == null) return 0;
      return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
   }

   @Override public long getLong(int column) {
      Object value = get(column);
      if (value == null) return 0;
      return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
   }

   @Override public float getFloat(int column) {
      Object value = get(column);
      if (value == null) return 0.0f;
      return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString());
   }

   @Override public double getDouble(int column) {
      Object value = get(column);
      if (value == null) return 0.0d;
      return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
   }

   @Override public boolean isNull(int column) {
      return get(column) == null;
   }

   /**
    * mPos comes from AbstractCursor. It must point inside the filtered list, not the original.
    */
   protected Object get(int column) {
		if (column < 0 || column >= mColumnCount) {
			throw new CursorIndexOutOfBoundsException(
               "Requested column: " + column + ", # of columns: " + mColumnCount);
		}
		if (mPos < 0) {
			throw new CursorIndexOutOfBoundsException("Before first row.");
		}
		if (mPos >= mFilteredList.size()) {
			throw new CursorIndexOutOfBoundsException("After last row.");
		}

		return get(column, mFilteredList.get(mPos));
	}

   /**
    * Subclasses map a column index to a field of the object. The index and row have already been
    * validated.
    */
   public abstract Object get(int column, BscaObject bscaObject);

   /**
    * Set as new list of bsca items and resets the filter
    * @param list
    */
   public void setList(List<? extends BscaObject> list) {
      // The list is copied, so later changes to the caller's list do not reach the cursor. mFilter
      // is cleared.
      mOriginalList = new ArrayList<BscaObject>(list);
      mFilteredList = mOriginalList;
      mFilter = null;
      // Requery lets registered observers see the new contents.
      requery();
	}

   /**
    * Filter the list by the file name
    * @param filter filter string
    */
   public void filter(CharSequence filter) {
      // Filters are compared by reference, so passing the same object again does nothing even if
      // the list has changed.
      if (mFilter != filter) {
         mFilter = filter;

         // empty filter returns all entries
         if (mFilter == null || mFilter.length() == 0) {
            mFilteredList = mOriginalList;
         } else {
            
            List<BscaObject> filteredList = new ArrayList<BscaObject>();
            for (BscaObject file : mOriginalList) {
               // Any CharSequence is accepted; its text is compared in lower case.
               if (matchesFilter(file, mFilter.toString().toLowerCase())) {
                  filteredList.add(file);
               }
            }
            // Filtering does not requery, so observers are not told the count changed.
            mFilteredList = filteredList;
         }
      }
   }

   /**
    * Determines whether the list item getName() matches the filter term.  Default implementation
    * is to return TRUE if the list item getName() contains the filter term (case insensitive).
    * Override with alternative filtering logic if desired.
    * @param item the BscaObject list item
    * @param lowercaseFilter the filter term, already converted to lower-case
    * @return true if the file should be included in the filtered list, false otherwise
    */
   protected boolean matchesFilter(BscaObject item, CharSequence lowercaseFilter) {
      // Every item must have a non-null name, or this throws NullPointerException.
      return item.getName().toLowerCase().contains(lowercaseFilter);
   }

   /**
    * Get the unfiltered list of files
    *
    * @return the list of files, unfiltered by type or search terms
    */
   public List<BscaObject> getOriginalList() {
      // Returns the live list, not a copy.
      return mOriginalList;
	}

   /**
    * Get the current object from the filtered list.
    * @return The current Bsca object
    */
   public BscaObject getCurrentObject() {
      if (mPos < 0) {
         throw new CursorIndexOutOfBoundsException("Before first row.");
      }
      if (mPos >= mFilteredList.size()) {
         throw new CursorIndexOutOfBoundsException("After last row.");
      }
      return mFilteredList.get(mPos);
   }

   /**
    * delete an file from the list
    * @param object file to be removed
    */
   public void deleteObject(BscaObject object) {
      // remove from the original list and, while filtered, from the filtered list too;
      // requery if anything was removed
      boolean requery = mOriginalList.remove(object);
      if (mFilteredList != mOriginalList) {
         // |= keeps true if either list had the object.
         requery |= mFilteredList.remove(object);
      }

      //decrement the pos so it doesn't become out-of-bounds
      boolean decrementPostion = mPos == mFilteredList.size();
      if (decrementPostion) {
         mPos--;
      }

      if (requery || decrementPostion) {
         requery();
      }
	}

   /**
    * Helper method to confirm whether the associated File object has an infected state.
    *
    * @param file The File object check.
    * @return true if the File is in an infected state.
    */
   public static boolean isInfected(File file) {
      // A missing av record or status counts as not infected. Any status other than "OK", in any
      // case, counts as infected.
      return file.getAv() != null && file.getAv().getStatus() != null
            && !file.getAv().getStatus().equalsIgnoreCase(AV_STATUS_OK);
   }

   /**
    * Helper method to confirm whether the associated File object has drm protection
    *
    * @param file The File object to be inspected for drm protection.
    * @return <code>true</code> if the File has drm protection
    */
   public static boolean isDrmProtected(File file) {
      String isDrmProtected = null;
      if (file.getMetadata() != null) {
         isDrmProtected = file.getMetadata().get(Metadata.Key.DRM);
      }
      // Only the exact string "1" counts as protected.
      return (isDrmProtected != null && isDrmProtected.equals(DRM_INFECTED));
   }

   /**
    * Helper method to remove the associated File object to the group
    * @param groupToRemove
    */
   public static boolean removeGroup(File file, String groupToRemove) {
      // Only the first group with a matching id is removed. Existing group ids must be non-null.
      // Returns true in every case.
      List<BscaGroup> collections = file.getCollections();
      if (collections != null) {
         int remIndex = -1;
         int counter = 0;
         for (BscaGroup existingGroup : collections) {
            if (existingGroup.getId().equals(groupToRemove)) {
               remIndex = counter;
               break;
            }
            ++counter;
         }
         // remove the group only when the group id is valid
         if (remIndex >= 0) {
            collections.remove(remIndex);
         }
         return true;
      }
      return true;
   }

   /**
    * Helper method to add the associated File object to the group
    * @param group
    */
   public static void addGroup(File file, BscaGroup group) {
      // A group whose id is already present is not added again. When the collections list is null,
      // the group is added without any check.
      String groupToAdd = group.getId();
      List<BscaGroup> collections = file.getCollections();

      if (collections != null) {
         for (BscaGroup existingGroup : collections) {
            if (existingGroup.getId().equals(groupToAdd)) {
                  return;
               }
         }
         file.addCollection(group);
      }
      else {
         file.addCollection(group);
      }
   }

   /**
    * Helper method to check given file name contains right extension or not
    *
    * @return the file name with the file format appended when the extension is missing
    * or differs from the format, otherwise the given file name
    */
   public static synchronized String checkExtensionWithFormat(String filename, File file) {
      // Null file, or a null or empty name, returns the name unchanged. E.g. "photo" with no
      // extension and format "jpg" gives "photo.jpg". "photo.png" with extension "png" and format
      // "jpg" gives "photo.png.jpg".
      if (file != null && filename != null && !filename.equals("")) {
         String Extension = file.getExtension();
         StringBuilder f_fname = new StringBuilder(filename);
         String org_format = file.getFormat();
         if ((Extension != null && !Extension.equals(""))
               && (org_format != null && !org_format.equals("")) &&
               !org_format.equals(Extension)) {
            f_fname.append("." + org_format);
            return f_fname.toString();
         } else if ((Extension == null || Extension.equals(""))
               && (org_format != null && !org_format.equals("")))
         {
            f_fname.append("." + org_format);
            return f_fname.toString();
         }
      }
      return filename;
   }
}
