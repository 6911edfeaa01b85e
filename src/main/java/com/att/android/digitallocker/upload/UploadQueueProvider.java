/*
 * Stores upload records in three SQLite tables and exposes them through content URIs: a pending
 * queue, an in-progress table that adds byte counters, and a completed table. Each public entry
 * point maps the URI through sUriMatcher to a table, and the single-row URI forms limit the
 * operation to the row whose _id is the last path segment. Successful inserts into the queue
 * table, and updates that change queue rows, start UploadService. Successful inserts, non-empty
 * updates and all deletes notify observers of the URI, and query cursors register for those
 * notifications. The nested helper creates the tables and, on any version change, rebuilds them,
 * keeping completed rows only for columns present in both the old and the new schema.
 */
package com.att.android.digitallocker.upload;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class UploadQueueProvider extends ContentProvider {

	public final static String TAG ="DigitalLocker.UploadQueueProvider";

	/**
	 * Match codes from sUriMatcher: odd codes are whole-table URIs, and even codes are the
	 * single-row "#" forms that carry the row id in path segment 1.
	 */
	private static final int UPLOADS = 1;
	private static final int UPLOADS_ID = 2;
	private static final int UPLOAD_PROGRESS = 3;
	private static final int UPLOAD_PROGRESS_ID = 4;
	private static final int UPLOAD_COMPLETED = 5;
	private static final int UPLOAD_COMPLETED_ID = 6;

	/**
	 * One database file holds all three tables; COMPLETED_TABLE uses the same columns as the queue
	 * table.
	 */
	private static final String DB_NAME = "uqdb.db";
	private static final String DB_TABLE = "uqdb";
	private static final String PROGRESS_TABLE = "updb";
	private static final String COMPLETED_TABLE = "ucdb";

	/**
	 * Changing this number in either direction runs onUpgrade or onDowngrade, which discard queue
	 * and progress rows and carry completed rows over.
	 */
	private static final int DB_VERSION = 15;

	private static final String QUEUE_COLUMNS =
	"_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id_hash TEXT,mime_type TEXT,item_title INTEGER,file_path INTEGER,upload_type VARCHAR(1),inserted DATE,size INTEGER,date_added DATE,date_modified DATE,upload_id TEXT,ucm_id TEXT";

	/**
	 * The queue columns plus bytes_uploaded and bytes_to_upload.
	 */
	private static final String PROGRESS_COLUMNS =
	"_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id_hash TEXT,mime_type TEXT,item_title INTEGER,file_path INTEGER,upload_type VARCHAR(1),inserted DATE,size INTEGER,date_added DATE,date_modified DATE,upload_id TEXT,ucm_id TEXT,bytes_uploaded INTEGER,bytes_to_upload INTEGER";

	private static final String COMPLETED_COLUMNS =
	"_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id_hash TEXT,mime_type TEXT,item_title INTEGER,file_path INTEGER,upload_type VARCHAR(1),inserted DATE,size INTEGER,date_added DATE,date_modified DATE,upload_id TEXT,ucm_id TEXT";

	private static final String CREATE_QUEUE_TABLE =
	"CREATE TABLE " + DB_TABLE + " ("
	+ QUEUE_COLUMNS
	+");";

	private static final String CREATE_PROGRESS_TABLE =
	"CREATE TABLE " + PROGRESS_TABLE + " ("
	+ PROGRESS_COLUMNS
	+");";

	private static final String CREATE_COMPLETED_TABLE =
	"CREATE TABLE " + COMPLETED_TABLE + " ("
	+ COMPLETED_COLUMNS
	+");";

	/**
	 * Prefix of a sqlite_master lookup; tableExists appends the table name and the closing quote.
	 */
	private static final String SELECT_TABLE_NAME = "SELECT DISTINCT tbl_name from sqlite_master where tbl_name = '";


	private static final String UPLOAD_LIST_TYPE = "vnd.android.cursor.dir/com.att.android.upload";
	private static final String UPLOAD_ITEM_TYPE = "vnd.android.cursor.item/com.att.android.upload";

	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// "#" matches only numeric segments, so the id-taking paths below can parse segment 1 with
		// Long.valueOf without a format error.
		sUriMatcher.addURI("com.att.android.digitallocker.uploadqueueprovider","uploads",UPLOADS);
		sUriMatcher.addURI("com.att.android.digitallocker.uploadqueueprovider","uploads/#",UPLOADS_ID);
		sUriMatcher.addURI("com.att.android.digitallocker.uploadqueueprovider","progress",UPLOAD_PROGRESS);
		sUriMatcher.addURI("com.att.android.digitallocker.uploadqueueprovider","progress/#",UPLOAD_PROGRESS_ID);
		sUriMatcher.addURI("com.att.android.digitallocker.uploadqueueprovider","completed",UPLOAD_COMPLETED);
		sUriMatcher.addURI("com.att.android.digitallocker.uploadqueueprovider","completed/#",UPLOAD_COMPLETED_ID);
	}


    /**
     * Default projection for queue and completed queries when the caller passes null; each name
     * exists in QUEUE_COLUMNS and COMPLETED_COLUMNS.
     */
    private static final String[] sReadableColumnsArray = new String[] {
        "_id",
        "user_id_hash",
        "mime_type",
        "item_title",
        "file_path",
        "upload_type",
        "inserted",
        "size",
        "date_added",
        "date_modified",
        "upload_id",
        "ucm_id"
    };
    /**
     * Default projection for progress queries: the queue columns plus the two byte counters.
     */
    private static final String[] sReadableProgressColumnsArray = new String[] {
        "_id",
        "user_id_hash",
        "mime_type",
        "item_title",
        "file_path",
        "upload_type",
        "inserted",
        "bytes_uploaded",
        "bytes_to_upload",
        "date_added",
        "date_modified",
        "upload_id",
        "ucm_id"
    };

    private static HashSet<String> sReadableColumnsSet;

    static {
        sReadableColumnsSet = new HashSet<String>();
        for (String c : sReadableColumnsArray) {
            sReadableColumnsSet.add(c);
        }
    }

	/**
	 * Assigned in onCreate; every data method opens the database through it, so they all rely on
	 * onCreate having run.
	 */
	private SQLiteOpenHelper mOpenHelper = null;

	/**
	 * Renaming instead of dropping keeps completed rows alive while the schema is rebuilt;
	 * TMP_COMPLETED_TABLE is the name the rows live under meanwhile.
	 */
	private static final String RENAME_COMPLETED_TABLE = "ALTER TABLE " + COMPLETED_TABLE + " RENAME TO tmp" + COMPLETED_TABLE;
	private static final String TMP_COMPLETED_TABLE = "tmp" + COMPLETED_TABLE;

	/**
	 * Owns schema creation and version changes; the provider only asks it for readable or writable
	 * databases.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// create all the needed tables
			createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i(TAG, "upgrading upload queue database from version " + oldVersion + " to " + newVersion + " - all old non-completed data will be discarded");

			// old non-completed data will be discarded
			boolean copyCompletedData = tableExists(db, COMPLETED_TABLE);
			// Checked first because an old database may lack the completed table; then neither the
			// rename nor the copy runs. The rename has to precede dropTable, which would otherwise
			// delete the completed rows.
			if (copyCompletedData) {
				backupOldCompletedData(db);
			}

			// delete all the tables
			dropTable(db);

			// create all the new tables
			createTable(db);

			if (copyCompletedData) {
				// copy over just the completed table
				copyOldCompletedData(db);
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i(TAG, "Downgrading upload queue database from version " + oldVersion
					+ " to " + newVersion);
			// Same steps as onUpgrade, so a downgrade also keeps only the completed rows.
			boolean copyCompletedData = tableExists(db, COMPLETED_TABLE);
			if (copyCompletedData) {
				backupOldCompletedData(db);
			}
			dropTable(db);
			createTable(db);
			if (copyCompletedData) {
				copyOldCompletedData(db);
			}
		}

		/**
		 * Check if table exists
		 */
		private boolean tableExists(SQLiteDatabase db, String tableName) {
			// Any row in sqlite_master with this tbl_name counts as the table existing.
			boolean bTableExists = false;
			Cursor c = null;
			try {
				c = db.rawQuery( SELECT_TABLE_NAME + tableName + "'", null);
				if ( c != null && c.getCount() > 0) {
					bTableExists= true;
				}
			} finally {
				// Closed in finally so the cursor is released even if the query throws.
				if (c != null) {
					c.close();
				}
			}
			return bTableExists;

		}

		/**
		 * Backup/rename old completed transfer table
		 */
		private void backupOldCompletedData(SQLiteDatabase db) {
			db.execSQL(RENAME_COMPLETED_TABLE);
		}

		/**
		 * copy the common columns from the old completed table to the new table
		 */
		private void copyOldCompletedData(SQLiteDatabase db) {
			// Names come from cursor metadata, so an empty table still yields its full column
			// list.
			List<String> oldColumnList = getColumns(db, TMP_COMPLETED_TABLE);
			List<String> newColumnList = getColumns(db, COMPLETED_TABLE);

			if (newColumnList != null) {
				// retainAll keeps only columns present in both tables. Example: old (_id,a,b) and
				// new (_id,a,c) give "INSERT INTO ucdb (_id,a) SELECT _id,a from tmpucdb"; c takes
				// its default and b is lost, while _id values are preserved.
				newColumnList.retainAll(oldColumnList);
				if (newColumnList.size() > 0) {
					String commonColumns = join(newColumnList, ",");
					String insertTemplate = "INSERT INTO %s (%s) SELECT %s from %s";
					String insertSql = String.format(insertTemplate, COMPLETED_TABLE, commonColumns, commonColumns, TMP_COMPLETED_TABLE);
					db.execSQL(insertSql);
				}
			}

			// Runs whether or not rows were copied, so a null column list or an empty overlap
			// still removes the temporary table.
			final String DROP_TEMP_COMPLETED_TABLE = "DROP TABLE IF EXISTS " + TMP_COMPLETED_TABLE;
			db.execSQL(DROP_TEMP_COMPLETED_TABLE);
		}

		/**
		 * Returns table columns in the specified table
		 */
		private List<String> getColumns(SQLiteDatabase db, String table) {
			Cursor c = null;
			List<String> ar = null;
			try {
				// "limit 1" because only the column names are needed. On SQLException the error is
				// logged and null is returned.
				c = db.rawQuery("select * from " + table + " limit 1", null);
				if (c != null) {
					ar = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
				}
			} catch (SQLException e) {
				Log.e(TAG, "unable to get column names from completed table");
			} finally {
				if (c != null) c.close();
			}
			return ar;
		}

		/**
		 * Join list items with the given delimiter
		 */
		private String join(List<String> list, String delim) {
			StringBuilder buf = new StringBuilder();
			// Example: [a,b,c] with "," gives "a,b,c"; an empty list gives "".
			for (int i=0; i<list.size(); i++) {
				if (i!=0) buf.append(delim);
				buf.append(list.get(i));
			}
			return buf.toString();
		}

		/**
		 * Create uploads, progress and completed tables
		 */
		private void createTable(SQLiteDatabase db) {
			try {
				// Rethrown after logging so a failed schema creation is not treated as success by
				// the caller.
				db.execSQL(CREATE_QUEUE_TABLE);
				db.execSQL(CREATE_PROGRESS_TABLE);
				db.execSQL(CREATE_COMPLETED_TABLE);
				Log.d(TAG,"created all the tables");
			} catch (SQLException e) {
				Log.e(TAG,"unable to create table in uploads database");
				throw e;
			}
		}

		/**
		 * Drop uploads, progress and completed tables
		 */
		private void dropTable(SQLiteDatabase db) {
			try {
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + PROGRESS_TABLE);
				db.execSQL("DROP TABLE IF EXISTS " + COMPLETED_TABLE);
			} catch (SQLException e) {
				Log.e(TAG,"unable to drop table in uploads database");
				throw e;
			}
		}
	}

	/**
	 * Only builds the helper; the database file is opened on the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	public boolean onCreate() {
		Log.d(TAG,"onCreate() called");
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}


	/**
	 * Only queue URIs have a MIME type; progress, completed and unmatched URIs all throw
	 * IllegalArgumentException.
	 */
	public String getType(Uri uri) {
		int queue = sUriMatcher.match(uri);
		String ret=null;
		switch (queue) {
		case UPLOADS:
			ret = UPLOAD_LIST_TYPE;
			break;
		case UPLOADS_ID:
			ret = UPLOAD_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return ret;
	}

	/**
	 * Inserts a row into the queue, progress or completed table, depending on the URI.
	 */
	public Uri insert(Uri uri, ContentValues values) {
		// Only the whole-table URIs are accepted; the "#" forms throw, since the row id comes from
		// the database.
		int queue = sUriMatcher.match(uri);
		Uri myUri;
		if (queue == UPLOADS) {
			myUri = insertIntoTable(uri, values, DB_TABLE);
		} else if (queue == UPLOAD_PROGRESS) {
			myUri = insertIntoTable(uri, values, PROGRESS_TABLE);
		} else if (queue == UPLOAD_COMPLETED) {
			myUri = insertIntoTable(uri, values, COMPLETED_TABLE);
		} else {
			throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
		}
		return myUri;
	}

	private Uri insertIntoTable(Uri uri, ContentValues values, String tableName) {
		Uri myUri = null;
		long rowId=-1;
		Context context = null;
		Log.d(TAG,"inserting into uploads database - uri=" + uri);

		// Initialize some values
		if (!values.containsKey("inserted")) {
			values.put("inserted", Long.valueOf(System.currentTimeMillis()));
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on failure; then null is returned and no observer is
		// notified.
		rowId = db.insert(tableName, null, values);
		if (rowId != -1) {
			context = getContext();
			// Tell the UploadService to begin processing the queue if it is not already running
			if (UploadQueueProvider.DB_TABLE.equals(tableName)) {
				// Only queue inserts start the service; progress and completed rows do not trigger
				// work.
				context.startService((new Intent(context,UploadService.class)));
			}
			// The new row's URI is the request URI plus the id, for example .../uploads and row 7
			// give .../uploads/7.
			myUri = ContentUris.withAppendedId(uri,rowId);
			context.getContentResolver().notifyChange(uri, null);
		} else {
			Log.w(TAG, "unable to insert into upload queue database");
		}
		return myUri;
	}

	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int queue = sUriMatcher.match(uri);
		if (!isKnownUri(queue)) {
			throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
		}
		// Left as DB_TABLE for UPLOADS and UPLOADS_ID.
		String tableName = DB_TABLE;
		if ((queue == UPLOAD_PROGRESS_ID) || (queue == UPLOAD_PROGRESS)) {
			tableName = PROGRESS_TABLE;
		} else if ((queue == UPLOAD_COMPLETED_ID) || (queue == UPLOAD_COMPLETED)) {
			tableName = COMPLETED_TABLE;
		}
		return updateTable(uri, values, where, whereArgs, tableName, queue);
	}

	private int updateTable(Uri uri, ContentValues values, String where,
			String[] whereArgs, String tableName, int queue) {
		Log.d(TAG,"updating " + tableName + " database - uri=" + uri);

		int count = 0;
		String finalWhere;
		// An empty ContentValues returns 0 without touching the database, starting the service or
		// notifying observers.
		if (values.size() == 0) {
			// ignore contentless updates
			count = 0;
		} else {
			if ((queue == UPLOADS_ID) || (queue == UPLOAD_PROGRESS_ID) || (queue == UPLOAD_COMPLETED_ID)) {
				// For "uploads/12" segment 1 is "12", which getSelectionWithRowId ANDs onto the
				// caller's where clause.
				String rowId = uri.getPathSegments().get(1);
				long myRowId = Long.valueOf(rowId);
				finalWhere = getSelectionWithRowId(where, myRowId);
			} else {
				finalWhere = where;
			}

			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			count = db.update(tableName, values, finalWhere, whereArgs);

			// The service is started only when queue rows actually changed.
			if ((count>0) && tableName.equals(DB_TABLE)) {
				getContext().startService((new Intent(getContext(),UploadService.class)));
			}
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	public int delete(Uri uri, String where, String[] whereArgs) {
		int queue = sUriMatcher.match(uri);
		if (!isKnownUri(queue)) {
			throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
		}
		String tableName = DB_TABLE;
		if ((queue == UPLOAD_PROGRESS) || (queue == UPLOAD_PROGRESS_ID)) {
			tableName = PROGRESS_TABLE;
		} else if ((queue == UPLOAD_COMPLETED) || (queue == UPLOAD_COMPLETED_ID)) {
			tableName = COMPLETED_TABLE;
		}
		Log.d(TAG,"deleting from in " + tableName + " database - uri=" + uri + " and selection=" + where);

		int count = 0;
		String finalWhere;
		// With a "#" URI only that row can be deleted; on a whole-table URI a null where deletes
		// every row of the table.
		if ((queue == UPLOADS_ID) || (queue == UPLOAD_PROGRESS_ID) || (queue == UPLOAD_COMPLETED_ID)) {
			String rowId = uri.getPathSegments().get(1);
			long myRowId = Long.valueOf(rowId);
			finalWhere = getSelectionWithRowId(where, myRowId);
		} else {
			finalWhere = where;
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		count = db.delete(tableName, finalWhere, whereArgs);
		// Observers are notified even when nothing was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int queue = sUriMatcher.match(uri);
		if (!isKnownUri(queue)) {
			throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Set default projection if none is provided
		if ((queue == UPLOAD_PROGRESS) || (queue == UPLOAD_PROGRESS_ID)) {
			qb.setTables(PROGRESS_TABLE);
			if (projection == null) projection = sReadableProgressColumnsArray;
		} else if ((queue == UPLOAD_COMPLETED) || (queue == UPLOAD_COMPLETED_ID)) {
			qb.setTables(COMPLETED_TABLE);
			if (projection == null) projection = sReadableColumnsArray;
		} else {
			// UPLOADS or UPLOADS_ID
			qb.setTables(DB_TABLE);
			if (projection == null) projection = sReadableColumnsArray;
		}
		// appendWhere is ANDed with the caller's selection; the digit-only "#" match means the
		// segment is always a number.
		if ( (queue == UPLOADS_ID) || (queue == UPLOAD_PROGRESS_ID) || (queue == UPLOAD_COMPLETED_ID)) {
			qb.appendWhere("_id=");
			qb.appendWhere(uri.getPathSegments().get(1));
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(db,projection,selection,selectionArgs,null,null,sortOrder);

		if (c != null) {
			// Registers the cursor on this URI so notifyChange calls from insert, update and
			// delete tell its observers that the data changed.
			c.setNotificationUri(getContext().getContentResolver(),uri);
		}
		return c;
	}

	/**
	 * Example: ("upload_type=?", 5) gives "(upload_type=?) AND (_id = 5)"; a null selection gives
	 * "(_id = 5)". The parentheses keep an OR inside the caller's selection from escaping the id
	 * limit.
	 */
	private static String getSelectionWithRowId(String selection, long rowId) {
		StringBuilder selectionBuilder = new StringBuilder();
		if (selection != null) {
			selectionBuilder.append('(').append(selection).append(") AND ");
		}
		selectionBuilder.append('(').append("_id").append(" = ").append(rowId).append(')');
		return selectionBuilder.toString();
	}

	/**
	 * Helper function to quickly determine if the input URI is known to this provider
	 */
	private boolean isKnownUri(int matcher) {
		// Every code registered in the static block is accepted; only an unmatched URI
		// (UriMatcher.NO_MATCH) falls through to false.
		switch (matcher) {
		case UPLOADS:
		case UPLOADS_ID:
		case UPLOAD_PROGRESS:
		case UPLOAD_PROGRESS_ID:
		case UPLOAD_COMPLETED:
		case UPLOAD_COMPLETED_ID:
			return true;
		}
		return false;
	}

}
