package com.minonia.android.transport.queueprogress;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.minonia.util.Log;

/**
 * Every public storage method is synchronized, so reads, writes and deletes on the progress table
 * run one at a time per instance.
 */
public class QueueProgressStorageImpl implements QueueProgressStorage {

	private final ProgressDb progressDb ;
	private final Log log ;
	
	public QueueProgressStorageImpl(Context context, Log log) {
		super();
		this.log = log;
		this.progressDb = new ProgressDb(context);
	}


	/**
	 * Inserts a new row in the progress table, with queue_id 1 and data_id 0
	 * @param newQueueId
	 * @param newDataType
	 * @param newDataId
	 * @param newData
	 */
	@Override
	public final synchronized void saveProgress(final int newQueueId, final int newDataType, final int newDataId,
			final byte[] newData) {
		// open database
		SQLiteDatabase db = null;
		try {
			db = openDatabase(true);
			insertRow(db, 1, newDataType, 0, newData);

		} catch (SQLException e) {
			// Failures are only printed; the caller gets no signal that the row was not stored.
			e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}
	}

	@Override
	public final synchronized void saveProgressBatch(final int newQueueId, final int[] newDataType, final int[] newDataId,
			final byte[][] newData) {
		// open database
		SQLiteDatabase db = null;
		try {
			db = openDatabase(true);
			// Both inserts share one transaction: if setTransactionSuccessful is not reached,
			// endTransaction rolls them back, so neither row is kept.
			db.beginTransaction();
			try {
				// the first two items are saved with queue_id 1
				for(int i = 0; i < 2; i++){
					Object[] itemInfo = new Object[] { i + 1, 2 };
					// The arrays need at least two entries; a shorter array throws
					// ArrayIndexOutOfBoundsException, which is not caught here, though the outer
					// finally still closes the database.
					insertRow(db, 1, newDataType[i], newDataId[i], newData[i]);
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				throw e;
			} finally {
				db.endTransaction();
			}
		} finally {
			if(db != null){
				db.close();
			}
		}
	}

	
	/**
	 * Hands all rows with queue_id 1 to the processor
	 * @param queue_id
	 * @param data_type
	 * @param processor
	 * @return the number of rows the processor accepted
	 */
	@Override
	public final synchronized int readProgress(final int queue_id, final int data_type, final QueueProgressStorage$DataProcessor<?> processor){
		QueueProgressStorageImpl$WhereData whereData = new QueueProgressStorageImpl$WhereData(this, 1, -1, -1);

		// open database
		SQLiteDatabase db = null;
		Cursor c = null;
		int count = 0;
		try {
			db = openDatabase(false);
			// query table
			c = db.query("progress", ProgressDb$ProgressColumns.PROJECTION, 
					whereData.whereClause, whereData.whereArgs, null, null, "queue_id, data_type, data_id");

			boolean next = true;
			// Reading stops at the first row the processor rejects, and that row is not counted.
			while(next && c.moveToNext()){
				int cData_type;
				int cData_id;
				byte[] cData;
				try{
					// These indexes are positions in ProgressDb$ProgressColumns.PROJECTION, so
					// they must follow any reordering of that projection.
					cData_type = (int) c.getLong(1);
					cData_id = (int) c.getLong(2);
					cData = c.getBlob(3);
				}catch(Exception e){
					e.printStackTrace();
					// stop processing on error
					throw new SQLException("Column value could not be read");
				}

				next = processor.processRow(cData_type, cData_id, cData);
				if(next){
					count++;
				}
			}
		}catch(SQLException e){
			e.printStackTrace();
		} finally {
			if(c != null){
				c.close();
			}
			if(db != null){
				db.close();
			}
		}

		// let the processor finish
		processor.finish();
		// finish() has already run, even when opening or reading failed, so a count of 0 can mean
		// either an error or no rows.
		return count;
	}

	/**
	 * Delete all rows with queue_id 1.
	 * @param queue_id
	 * @param data_type
	 * @param data_id
	 * @return the number of deleted rows
	 */
	@Override
	public final synchronized int deleteProgress(final int queue_id, final int data_type,
			final int data_id){
		QueueProgressStorageImpl$WhereData whereData = new QueueProgressStorageImpl$WhereData(this, 1, -1, -1);

		// open database
		SQLiteDatabase db = null;
		int count = 0;
		try {
			db = openDatabase(true);
			// SQLite reports affected rows only for a real WHERE, so "1" stands in for an empty
			// clause to match every row and still get the count.
			count = db.delete("progress", TextUtils.isEmpty(whereData.whereClause) ? "1" : whereData.whereClause, whereData.whereArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			if(db != null){
				db.close();
			}
		}

		return count;
	}

	//=======
	//Helpers
	//=======

	/**
	 * Open the progress db
	 * @param writable
	 * @return The SQLite database instance
	 */
	private SQLiteDatabase openDatabase(final boolean writable){
		SQLiteDatabase db = null;
		if(writable){
			db = progressDb.getWritableDatabase();
		}
		else {
			db = progressDb.getReadableDatabase();
		}

		return db;
	}

	/**
	 * Insert a row in the progress table
	 * @param db
	 * @param queue_id
	 * @param data_type
	 * @param data_id
	 * @param newData
	 */
	private void insertRow(final SQLiteDatabase db, final int queue_id, final int data_type,
			final int data_id, final byte[] newData) {
		final String sql = "insert into progress (queue_id, data_type, data_id, data) values (?,?,?,?)";
		SQLiteStatement statement = db.compileStatement(sql);

		// bind values
		final Object[] values = new Object[] { queue_id, data_type, data_id };

		statement.bindLong(1, queue_id);
		statement.bindLong(2, data_type);
		statement.bindLong(3, data_id);
		statement.bindBlob(4, newData);

		if (statement.executeInsert() < 0) {
			// a failed insert is not reported
		}

		// A new statement is compiled for each row, so it is closed here to release it.
		statement.clearBindings();
		statement.close();
	}
}
