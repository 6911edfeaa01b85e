/*
 * Queues caller-chosen media collections for upload on a background thread. EnqueueItmesToUpload
 * creates an AsyncTask, registers it with the application's upload monitor so it can be cancelled,
 * and runs it with the URI list and the duplicate flag. The task calls EnqueueItems, which queries
 * each collection for its IDs in ascending order, builds a MediaItem per row, skips items already
 * completed unless duplicates are wanted, applies the DCIM path filter and inserts the rest into
 * the upload queue under the type given at construction. Cancellation is checked before each row
 * and after each collection.
 */
package com.att.android.digitallocker.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.items.MediaItem;

import java.util.ArrayList;

public class UploadDataQueuer {

    private static final String TAG = "DigitalLocker.UploadDataQueuer";

    private Context mContext;

	/**
	 * Stamped on every item this instance inserts into the queue.
	 */
	private UploadQueueItems.UploadType mUploadType;

    public UploadDataQueuer(Context context, UploadQueueItems.UploadType uploadType) {
        mContext = context;
		mUploadType = uploadType;
    }

	/**
	 * Each URI must be a collection URI, since item URIs are built by appending row IDs; it must
	 * be called on the main thread, as AsyncTask.execute requires.
	 */
	public void EnqueueItmesToUpload(ArrayList<Uri> contentUris, boolean uploadDuplicates) {
        EnqueueForUploadTask enqueueForUploadTasks = new EnqueueForUploadTask();

		// add task here so we make sure it can cancel if exited while enqueing
		DigitalLockerApplication app =
                (DigitalLockerApplication) mContext.getApplicationContext();
		// Registered before execute so a cancel can reach the task even before doInBackground
		// starts.
		app.getUploadMonitor().addManualUploadTask(enqueueForUploadTasks);
        // Arguments are passed positionally as Objects, the list first and the Boolean second,
        // matching the casts in doInBackground.
        enqueueForUploadTasks.execute(contentUris, new Boolean(uploadDuplicates));
    }

    private void EnqueueItems(ArrayList<Uri> contentUris,
            AsyncTask<Object, Void, Void> enqueueForUploadTask, Boolean uploadDuplicates) {
        ContentResolver contentResolver = mContext.getContentResolver();
        String lastUserIdHash = ((DigitalLockerApplication) mContext
                .getApplicationContext()).getLastUserIdHash();

        // Only the row ID is read; MediaItem loads the rest of each item's metadata from its own
        // URI.
        String[] ID = new String[] {MediaStore.Files.FileColumns._ID};

        for (Uri thisUri : contentUris) {
            Cursor imageCursor = contentResolver.query(thisUri, ID, null, null,
                    MediaStore.Files.FileColumns._ID + " ASC");

            // An empty collection is skipped, but its cursor is still closed below.
            if (imageCursor.moveToFirst()) {
                do {
                    // If the image upload task has been cancelled, get out of dodge.
                    if(enqueueForUploadTask.isCancelled()) {
                        // This leaves only the row loop; the cursor is still closed and the check
                        // after it stops the remaining collections.
                        break;
                    }

                    int id = imageCursor.getInt(imageCursor
                            .getColumnIndex(MediaStore.Files.FileColumns._ID));

                    // For a collection URI ending in /media and an id of 42, this gives the same
                    // URI ending in /media/42.
                    Uri singleUri = Uri.withAppendedPath(thisUri, "" + id);

                    // metadata is retrieved and contained in the mediaItem object
                    MediaItem mediaItem = new MediaItem(singleUri, contentResolver, false);

                    // if uploading duplicates or file has not been previously upload-completed
                    // then add upload item to queue
                    if (uploadDuplicates
                            || !UploadQueueItems.queryItemCompleted(mContext, lastUserIdHash,
                                    mediaItem.getDisplayName(), mediaItem.getMimeType())) {
                        // only files whose path passes the auto-upload filter are queued
                        if (UploadFilePathFilter.shouldFileBeAutoUploaded(mediaItem.getPath())) {
                            // a user is needed to enqueue for
                            if (lastUserIdHash != null) {
                                Log.d(TAG, "Inserting mediaItem into uqdb:" + mediaItem);
                                // A positive row id means a new queue entry; anything else is
                                // logged as already queued.
                                long uqdbID = UploadQueueItems.enqueueItem(mContext,
                                        lastUserIdHash, mediaItem, mUploadType);
                                if (uqdbID > 0) {
                                    Log.d(TAG, "Successfully added " + mediaItem.getDisplayName()
                                            + " to the upload queue");
                                } else {
                                    Log.d(TAG, "The item is already in the queue");
                                }
                            }
                        }
                    }
                } while (imageCursor.moveToNext());
            }
            imageCursor.close();

            // Stops before querying the next collection once the task is cancelled.
            if (enqueueForUploadTask.isCancelled()) {
                break;
            }
        }
    }

    private class EnqueueForUploadTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
			Log.i(TAG, "doInBackground");
            // Unchecked casts rely on the argument order set in EnqueueItmesToUpload.
            EnqueueItems((ArrayList<Uri>)params[0], this, (Boolean) params[1]);
            return null;
        }

        @Override
        protected void onPostExecute(Void noop) {
			Log.i(TAG, "onPostExecute()");
        }
    }
}
