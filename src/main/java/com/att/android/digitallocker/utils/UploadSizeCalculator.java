/*
 * Adds up, off the UI thread, the byte sizes of the media rows returned by one or more content
 * URIs, while a cancelable progress overlay is shown. onPreExecute shows the dialog on the UI
 * thread. doInBackground then walks every row of every URI, summing SIZE and filling the duplicate
 * and original-media counters held in instance fields. onPostExecute gives the total to the action
 * listener, closes the dialog, then passes the counters to the duplicate listener if one is set.
 * Listeners and filtering must be set before execute, because the background pass reads the filter
 * flag and the result step reads the listeners.
 */
package com.att.android.digitallocker.utils;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.upload.UploadFilePathFilter;
import com.att.android.digitallocker.upload.UploadQueueItems;

public class UploadSizeCalculator extends AsyncTask<String,Void,Long> {
	
	private static final String TAG = "DigitalLocker.CalculateUploadSize";
	
	private Context mContext;
	private OnActionListener mOnActionListener;
	private OnDuplicateCountListener mOnDuplicateCountListener;
	private Dialog progressDialog;
	private boolean doFilePathFiltering = false;
	public interface OnActionListener 
	{
		public void onActionComplete(long totalSize);

	}
	public interface OnDuplicateCountListener
	{
		public void updateDuplicateCount(long duplicateCount, long uploadFileCount, long duplicateUploadSize, int originalImageCount, int originalVideoCount);
	}
	public UploadSizeCalculator(Context appContext) {
		mContext = appContext;
	}
	
	/**
	 * Counters build up across all URIs during doInBackground and are read only once, in
	 * onPostExecute.
	 */
	private long mDuplicateCount = 0, mDuplicateUploadSize = 0, mUploadFileCount = 0;
	private int mOriginalImageCount = 0, mOriginalVideoCount = 0;
	
	@Override
	protected void onPreExecute() {
		Log.i(TAG, "onPreExecute() called");
		super.onPreExecute();
			
		progressDialog = new Dialog(mContext,R.style.CustomProgressDialog);
		progressDialog.setContentView(R.layout.progress_overlay);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	
	@Override
	protected Long doInBackground(String... params) {
		Log.i(TAG, "doInBackground");
		long sizeOfUpload = 0;
		
		ContentResolver cr; 
		cr = mContext.getContentResolver();
		
	
		for (String uri: params) { 
			Cursor cursor;

			cursor = cr.query(Uri.parse(uri), null,null,null,null);
			

			if (cursor.moveToFirst()) {
				
				do {
					String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
					String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
					String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
					
					// With filtering off, every row adds its size; with it on, only rows whose
					// path the filter accepts. The size total and the duplicate check are
					// separate, so one duplicate row can add to both sizeOfUpload and
					// mDuplicateUploadSize.
					if (false == doFilePathFiltering || UploadFilePathFilter.shouldFileBeAutoUploaded(filePath)) {
						sizeOfUpload += cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
					}
					
					// A row counts as a duplicate when a completed queue item for the last user id
					// hash has the same display name and MIME type; the file path is not compared.
					boolean dupePresent = UploadQueueItems.queryItemCompleted(mContext, 
							((DigitalLockerApplication)mContext.getApplicationContext()).getLastUserIdHash(),
															fileName, mimeType);
					if ( dupePresent )
					{
						mDuplicateCount++;
						mDuplicateUploadSize += cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
					} 
					else if (UploadFilePathFilter.shouldFileBeAutoUploaded(filePath))
					{
						// Rows from the external images URI count as images, and rows from any
						// other URI count as videos.
						if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
							mOriginalImageCount++;
						} else {
							mOriginalVideoCount++;
						}
					}
					
					// Counts every row, whatever the filter or duplicate result.
					mUploadFileCount++;
					
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		return sizeOfUpload;
	}
	
	@Override
	protected void onPostExecute(Long Result) {
		Log.i(TAG, "onPostExecute() called");
		super.onPostExecute(Result);

		// Runs on the UI thread before the dialog is dismissed, with the total from
		// doInBackground.
		mOnActionListener.onActionComplete(Result);
		
		progressDialog.dismiss();
		if ( mOnDuplicateCountListener != null)
		{
			mOnDuplicateCountListener.updateDuplicateCount(mDuplicateCount, mUploadFileCount, mDuplicateUploadSize, mOriginalImageCount, mOriginalVideoCount);	
		}
	}

	public void setOnActionListener(final OnActionListener onActionListener) {
		mOnActionListener = onActionListener;
	}
	
	public void setOnDuplicateCountListener(final OnDuplicateCountListener listner) {
		mOnDuplicateCountListener = listner;
	}
	
	public void setFilePathFiltering(boolean doFilter)
	{
		doFilePathFiltering = doFilter;
	}
}
