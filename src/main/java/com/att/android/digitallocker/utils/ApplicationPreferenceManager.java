package com.att.android.digitallocker.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Helper class to update Application preferences
 */

public class ApplicationPreferenceManager {

	private static final String TAG = "DigitalLocker.ApplicationPreferenceManager";
	private static final String DATABASE_NAME = "user.db";
	private static final String TABLE_NAME = "userdata";
	private static final int DATABASE_VERSION = 1;
	public static final String USER_NAME = "username";
	public static final String REMEMBER_ME = "rememberme";
	private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ( " +
	    USER_NAME + " TEXT, " + REMEMBER_ME + " INTEGER " + " );" ;
	
	private static ApplicationPreferenceManager instance;
	private DatabaseHelper mDatabaseHandler;
	
	private static String QUERY_COUNT = "SELECT count(*) FROM "+TABLE_NAME;
	private static int REMEMBER_ENABLED = 1;
	private static int REMEMBER_DISABLED = 0;
	
	
	/**
	 * Creates single instance of ApplicationPreferenceManager.
	 *  
	 * @param context - An Android Context to create instance. 
	 * @return - ApplicationPreferencesManager object.
	 */
	public static ApplicationPreferenceManager getInstance(Context context) {
		synchronized (ApplicationPreferenceManager.class) {
			if (null == instance) {
				instance = new ApplicationPreferenceManager(context);
			}
		}
		
		return instance;
	}
	
	private ApplicationPreferenceManager(Context context) {
		mDatabaseHandler = new DatabaseHelper(context);
	}
	
	/**
	 * To update a record in the table and it shall take care of creating the table,
	 * if not exists and updating the record.
	 * 
	 * @param  username - String value of user name entered.
	 * @param  rememberme - Boolean value selected by user whether to remember or not.
	 * 
	 */
	public synchronized void updateUserRecord(String username, boolean rememberme) {
		
		int ret = getRowcount();
		SQLiteDatabase mDb = mDatabaseHandler.getReadableDatabase();
		
		int _rememberme = -1;
		
		if (rememberme) {
			_rememberme = REMEMBER_ENABLED;
		} else {
			_rememberme = REMEMBER_DISABLED;
		}
		
		ContentValues values = new ContentValues();
		values.put(USER_NAME, username);
		values.put(REMEMBER_ME, _rememberme);
		
		try {
			if( ret == 0){
			
				long result = mDb.insert(TABLE_NAME, null, values);
				Log.d(TAG, "updated table "+TABLE_NAME);
				
			} else {
				long result = mDb.update(TABLE_NAME, values, null, null);
				Log.d(TAG, "table updated "+TABLE_NAME);
			}
						
			mDb.close();
		
		} catch (Exception exp) {
			Log.d(TAG, "exception."+exp.toString());
			exp.printStackTrace();
		}
	}
	
	/**
	 * To get the remember me option for the previously enteed user.
	 * 
	 * @return - Boolean value of the previous user.
	 */
	public synchronized boolean getRememberMeOption() {
		
		int returnValue = 0;
		boolean rememberMeOption =  false;
		Cursor c = null;
		
		String[] columns = {REMEMBER_ME};
		
		SQLiteDatabase mDb = mDatabaseHandler.getReadableDatabase();
		
		c = mDb.query(TABLE_NAME, columns, null, null, null, null, null);
		
		if( c == null){
			rememberMeOption = false;
		} else {
			if(c.move(1)) {
				returnValue = c.getInt(0);
			}
			
			mDb.close();
			c.close();
			
			if(REMEMBER_ENABLED == returnValue) {
				rememberMeOption = true;
			} else {
				rememberMeOption = false;
			}
		}
		
		return rememberMeOption;
	}
	
	/**
	 * To get the user name for the corresponding remember me option
	 * 
	 * return - String value of the user name.
	 */
	public synchronized String getUserName() {
		
		String returnValue = null;
		
		String[] columns = {USER_NAME};
		Cursor c = null;
		SQLiteDatabase mDb = mDatabaseHandler.getReadableDatabase();
		
		c = mDb.query(TABLE_NAME, columns, null, null, null, null, null);
		int counter = c.getCount();
		if(c != null){
			if(c.move(1)){
				returnValue = c.getString(0);
			}
			c.close();
			mDb.close();
		} 
		
		return returnValue;
	}
			
	/** 
	 *  To get the total number of rows in the database.
	 *  
	 * @return
	 */
	public synchronized int getRowcount(){
		int iRow = 0;
	    SQLiteDatabase db = mDatabaseHandler.getReadableDatabase();
	    Cursor cursor = null;
	    try{
	        cursor = db.rawQuery(QUERY_COUNT, null);
	        if(cursor.getCount()==1){
	            cursor.moveToFirst();
	            iRow = cursor.getInt(0);
	        }
	    } finally{
	        if (cursor != null)
	            cursor.close();
	    }
	    return iRow;
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		
		DatabaseHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);	
		}
		
		@Override
		public void onCreate(SQLiteDatabase db){
			try {
				Log.w(TAG, "Creating database table " + TABLE_NAME);
				db.execSQL(TABLE_CREATE);
			} catch (Exception e) {
				Log.d(TAG, "in on create exception."+e.toString());
				e.printStackTrace();
			}
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading the database. Do nothing for now.
			Log.w(TAG, "upgarding the database");
		}	
	}	
}
