/*
 * Runs as a background thread that drains the current user's upload queue. run pulls queued
 * MediaItems one at a time, drops auto-upload items already recorded as completed, and checks that
 * the connection allows each item. It then hashes the file and passes it to FileUploader, with
 * this worker as the client delegate for progress and cancellation checks. Each returned status
 * maps to notifications, broadcasts and queue updates, and several statuses call cancel, which
 * ends the loop and tells the UploadService the worker is done. The cancel flag is read and
 * written only under cancelLock, since cancel is public and the uploader polls it through
 * shouldUploadBeCancelled.
 */
package com.att.android.digitallocker.upload;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.async.FileUploader;
import com.att.android.digitallocker.async.disk.DiskCachedImages;
import com.att.android.digitallocker.model.CachingModelLoader;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.model.UploadItem;
import com.att.android.digitallocker.model.items.MediaItem;
import com.att.android.digitallocker.utils.ConnectionMonitor;
import com.att.android.digitallocker.utils.FilenameEncoder;
import com.att.android.digitallocker.utils.HttpMultipartClient;
import com.att.android.digitallocker.utils.NotificationHelper;
import com.att.android.digitallocker.utils.UploadTrackerDatabase;
import com.att.android.digitallocker.utils.UserPreferenceMetadata;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class UploadWorker extends Thread implements HttpMultipartClient.Delegate {

	private static final String TAG = "DigitalLocker.UploadWorker";

	private static final String HASH_ALGORITHM = "SHA-256";

	private UploadService parent = null;
	private DigitalLockerApplication app = null;

	private NotificationHelper notificationHelper;

	private int filesUploaded = 0;
	private int filesFailed = 0;
	/**
	 * Static, so the count carries across workers and the progress text continues numbering after
	 * a restart; it is reset to zero only when cancel or onAllUploadsComplete finds the queue
	 * empty.
	 */
	private static int totalFilesAttempted = 0;
	private int totalFiles = 0;

	private UploadItem currentUploadItem = null;

	private Boolean isCancelled = false;
	private final Object cancelLock = new Object();
	
	/**
	 * Reset to zero before each file in startUpload; a progress broadcast is sent only when the
	 * whole-number percentage rises above this value.
	 */
	private long lastProgressPercentage = 0;

	UploadWorker( UploadService parent) {
		this.parent = parent;
		this.app = (DigitalLockerApplication)parent.getApplicationContext();
		notificationHelper = new NotificationHelper( parent);
	}

	@Override
 	public void run() {

		String userIdHash = app.getLastUserIdHash();
		
	    // clear any earlier session-expired notification
	    notificationHelper.clearSessionExpiredNotification();

		while (!isCancelled()) {
			// A null result means the queue has no more items for this user, which ends the loop
			// and leads to onAllUploadsComplete.
			MediaItem mi = UploadQueueItems.queryNextItem(parent, userIdHash, UploadQueueItems.CONTENT_URI);
			
			if (mi == null)
				break;
			Log.i(TAG, "MediaItem for upload is " + mi.getDisplayName());

			// Only AUTO items are checked, by encoded name and mime type against completed
			// records; a match is removed from the queue without being counted as attempted.
			if(mi.getUploadType().equals(UploadQueueItems.UploadType.AUTO.getTypeCode()) && UploadQueueItems.queryItemCompleted(parent, userIdHash, FilenameEncoder.encodeFilenameForUCM(mi.getDisplayName()), mi.getMimeType())){
				UploadQueueItems.deleteItem(parent, mi, UploadQueueItems.CONTENT_URI);
				Log.i(TAG, "Easy upload skip for duplicates name " + mi.getDisplayName());
				continue;
			}

			// A refused connection cancels the whole worker rather than skipping this item, so the
			// item stays queued for a later run.
			if ( connectionPermitsUpload( mi)) {
				currentUploadItem = new UploadItem( mi);
				Log.i(TAG, "MediaItem getting uploaded " + mi.getDisplayName());
				startUpload( currentUploadItem);
			} else {
				cancel();
			}
		}

		onAllUploadsComplete();
	}

	private void startUpload( UploadItem upload) {

		notificationHelper.displayBeginUploadNotification();
		sendUploadStartedIntent();
		
		MediaItem mi = upload.getMediaItem();
		
		// Names are encoded in place before upload, so the completed record, the broadcasts and
		// the duplicate check in run all use the encoded form.
		mi.setDisplayName(FilenameEncoder.encodeFilenameForUCM(mi.getDisplayName()));
		upload.setName(FilenameEncoder.encodeFilenameForUCM(upload.getName()));
		
		// before uploading, calculate the hash of the file.
		String fileHash = this.getFileHashHex( mi.getPath());
		lastProgressPercentage = 0;

		// A failed hash is treated as a read failure, and the file is reported as FILE_READ_ERROR
		// without any upload being attempted.
		if ( fileHash == null) {
			notificationHelper.clearUploadProgressNotification();
			notificationHelper.displayUploadErrorNotification();
			handleUploadError( UploadService.UploadStatus.FILE_READ_ERROR);

		} else {

			upload.setFileHash( fileHash);

			UploadService.UploadStatus status = FileUploader.uploadFile( upload, this);
			Log.d(TAG,"UPLOAD STATUS IS "+status);
			switch ( status) {

			case SUCCESS: 
				notificationHelper.clearNoConnectionNotification();
				handleUploadSuccess();
				break;

			// cancel runs before the session-expired notice is shown, so the progress or
			// completion notification it sets does not replace that notice.
			case NO_SESSION:
				parent.notifyUploadError(UploadService.UploadStatus.NO_SESSION);
				cancel();
		           // this error is unique, just display the session expired notification
				notificationHelper.displaySessionExpiredNotification();
				break;

			// The item is not removed from the queue here; the network state is refreshed and the
			// service is told which item failed.
			case NETWORK_ERROR:
				ConnectionMonitor.determineNetworkState(app.getApplicationContext());
				parent.notifyNetworkErrorForItem(mi);
				cancel();
				notificationHelper.clearUploadProgressNotification();
				break;

			case BSCA_ERROR:
				cancel();
				notificationHelper.clearUploadProgressNotification();
				notificationHelper.displayNoConnectionNotification();
				break;
			case FILE_READ_ERROR:

				notificationHelper.clearUploadProgressNotification();

				notificationHelper.displayUploadErrorNotification();
				handleUploadError( status);
				break;
				
				case UCM_DUPLICATE_ERROR:
					notificationHelper.clearUploadProgressNotification();
					notificationHelper.displayUploadErrorNotification();
					handleUploadError( status);
					break;
					
				// handleUploadError must run before cancel, because it does nothing once the
				// worker is cancelled; this order removes the item from the queue and counts it as
				// failed.
				case OVER_QUOTA_ERROR :
					notificationHelper.clearUploadProgressNotification();
					handleUploadError( status);
					cancel();
					break;
					
				case UCM_OBJECT_TOO_LARGE:
					notificationHelper.clearUploadProgressNotification();
					handleUploadError( status);
					cancel();
					break;
				case UCM_MAX_SAFE_FILES_ERROR:
					notificationHelper.clearUploadProgressNotification();
					handleUploadError( status);
					cancel();
					break;
					// The worker is cancelled without handleUploadError, so the item is neither
					// removed from the queue nor counted as failed.
					case UCM_UPLOAD_ERROR:			
						Log.d(TAG,"ucm error");
	                     parent.notifyUploadError(UploadService.UploadStatus.UCM_UPLOAD_ERROR);
						cancel();
						notificationHelper.displayUploadErrorNotification();
					// falls through
			case UCM_TIME_OUT:
				Log.e(TAG, "ucm time out...user canceled the uploading");
				break;
			
			}
		}
	}

	/**
	 * Records a finished upload: it updates the counters, maps the content id to the local path in
	 * the image cache, broadcasts completion, and writes the completed record before deleting the
	 * item's progress and queue rows.
	 */
	private void handleUploadSuccess() {
		
		this.currentUploadItem.setStatus( UploadItem.Status.SUCCESSFUL);

		notificationHelper.clearUploadErrorNotification();

		String contentId = this.currentUploadItem.getContentId();
		MediaItem.Type mt = this.currentUploadItem.getMediaItem().getMediaType();
		String path = this.currentUploadItem.getMediaItem().getPath();
		filesUploaded++;
		totalFilesAttempted++;
		
		DiskCachedImages.addDeviceImageFilePath( parent, contentId, path);
		sendUploadCompleteIntent();
		
		// Move from upload queue to completed items
		UploadQueueItems.moveToCompleted(parent, app.getLastUserIdHash(), this.currentUploadItem.getMediaItem());

		UploadQueueItems.deleteItem(parent, currentUploadItem.getMediaItem(), UploadQueueItems.PROGRESS_URI);
		UploadQueueItems.deleteItem(parent, currentUploadItem.getMediaItem(), UploadQueueItems.CONTENT_URI);

		// Despite the name, this holds the SHA-256 hex digest set in startUpload; the tracker row
		// is written only when that digest is non-empty.
		String md5Hash = this.currentUploadItem.getFileHash();
		if ( md5Hash != null && md5Hash.length() > 0) {
			String uid = app.getLastUserIdHash();
			UploadTrackerDatabase utd = UploadTrackerDatabase.getInstance( parent);
			utd.insert( uid, contentId, mt.ordinal(), md5Hash, path);
		}
	}

	/**
	 * Marks the current item failed, broadcasts the status name as errorCode, removes the item
	 * from the queue and counts it, but only while the worker is not cancelled.
	 */
	private void handleUploadError( UploadService.UploadStatus status) {
		
		if ( !isCancelled()) {

			this.currentUploadItem.setStatus( UploadItem.Status.FAILED);

			notificationHelper.displayUploadErrorNotification();
			
			Intent intent = new Intent( "com.att.android.digitallocker.upload.ERROR");
			intent.putExtra("errorCode", status.toString());
			this.app.sendBroadcast( intent);
			
                     UploadQueueItems.deleteItem(parent, currentUploadItem.getMediaItem(), UploadQueueItems.CONTENT_URI);
             		filesFailed++;          	
                     totalFilesAttempted++;
                     
                     notificationHelper.clearAllNotifications();
                     notificationHelper.displayUploadErrorNotification();
		}
	}

	@Override
	public void onUploadProgress(HttpMultipartClient.Progress progress) {
		
		String userIdHash = app.getLastUserIdHash();
		// Worked example: with 2 files already attempted and 4 rows still queued (the current file
		// stays queued until it finishes), this shows file 3 of 6.
		int currentFile = totalFilesAttempted+1;
		totalFiles = totalFilesAttempted + UploadQueueItems.queryQueueSize(parent, userIdHash, UploadQueueItems.CONTENT_URI);
		if(totalFiles>0) {
			notificationHelper.displayUploadProgressNotification(currentFile, totalFiles, progress.totalBytesSent, progress.totalBytesToSend);
			// Integer percentage, for example 512000 of 2048000 bytes gives 25, so broadcasts
			// happen at most about once per percent.
			long percent = (progress.totalBytesSent*100)/progress.totalBytesToSend;
	        if(percent>lastProgressPercentage) {
	            lastProgressPercentage = percent;
				Intent intent = new Intent("com.att.android.digitallocker.upload.PROGRESS");
				intent.putExtra("totalBytesSent", progress.totalBytesSent);
				intent.putExtra("totalBytesToSend", progress.totalBytesToSend);
				intent.putExtra("currentFile", currentFile);
				intent.putExtra("totalFiles", totalFiles);
				this.app.sendBroadcast(intent);
			}
		}
		notificationHelper.clearUploadErrorNotification();
		notificationHelper.clearNoConnectionNotification();
	}

	@Override
	public void onUploadComplete( boolean success) {
	}

	/**
	 * Runs once the loop ends, whether the queue emptied or the worker was cancelled; the counters
	 * are those of this worker only.
	 */
	private void onAllUploadsComplete() {

		int totalAttempted = filesUploaded + filesFailed;

		if ( this.filesUploaded > 0) {

			notificationHelper.displayUploadCompleteNotification( totalAttempted, filesUploaded);

			// The timeline reload is posted to the service's main looper so that loadTimeline runs
			// on the main thread instead of this worker thread.
			new Handler(parent.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					final CachingModelLoader loader = new CachingModelLoader(new Customer());
					loader.loadTimeline(UploadWorker.this.app, null, null, false);
				}
			});

		    String userIdHash = app.getLastUserIdHash();
		    int queueSize = UploadQueueItems.queryQueueSize(parent, userIdHash, UploadQueueItems.CONTENT_URI);
		    if(queueSize==0){
		    	totalFilesAttempted = 0;
		    	Log.d(TAG,"queueSize = "+queueSize);
		    	Intent intent = new Intent("com.att.android.digitallocker.upload.ALL_COMPLETE");
		    	this.app.sendBroadcast(intent);
		    	Log.d(TAG,"onAllUploadsComplete...sendBroadcast");          	
		    }
		}
		
		// cancel already calls workerThreadDone, so this call is made only on the path where the
		// queue emptied without cancellation.
		if (!isCancelled()) {			
			synchronized( this.parent) {
				parent.workerThreadDone();
			}
		}
		
		notificationHelper = null;
	}

	/**
	 * Sets the flag first so that the run loop and any upload in progress see it, then sets the
	 * final notification and tells the service the worker is done. It can be called from
	 * startUpload on this thread or from outside.
	 */
	public void cancel() {
		synchronized(cancelLock) {
			this.isCancelled = true;
		}
		
		int totalAttempted = filesUploaded + filesFailed;

		if ( this.filesUploaded > 0) {
			notificationHelper.displayUploadCompleteNotification( totalAttempted, filesUploaded);
		} else {
			notificationHelper.clearUploadProgressNotification();
		}
		
	    String userIdHash = app.getLastUserIdHash();
	    int queueSize = UploadQueueItems.queryQueueSize(parent, userIdHash, UploadQueueItems.CONTENT_URI);
	    if(queueSize==0){
	    	totalFilesAttempted = 0;
	    }
	    Log.d(TAG,"Queue Size: "+queueSize);
	    Log.d(TAG,"totalFilesAttempted: "+totalFilesAttempted);
		parent.workerThreadDone();
	}
	
	@Override
	public boolean shouldUploadBeCancelled() {
		return isCancelled();
	}

	public boolean isCancelled() {
		synchronized(cancelLock) {
			return this.isCancelled;
		}
	}


	// utility methods used to calculate the hash of a file
	
	protected String getFileHashHex(String path) {
		
		return app.bytes2hex( this.getFileHash( path));
	}

	/**
	 * Reads the file in 1 KB chunks into a SHA-256 digest. It returns null when the algorithm is
	 * unavailable or the file cannot be opened or read; the inner finally closes the stream even
	 * when a read throws.
	 */
	protected byte[] getFileHash( String path) {

		byte[] digest = null;

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance( HASH_ALGORITHM);
		} catch( NoSuchAlgorithmException e) {
			Log.d(TAG, "Error in getFileHash()", e);
			return digest;
		}

		try {

			FileInputStream fis = new FileInputStream( path);
			try {
				byte[] buffer = new byte[1024];
				int bytesRead;

				while ( (bytesRead = fis.read( buffer)) > 0) {
					md.update( buffer, 0, bytesRead);
				}
			} finally {
				fis.close();
			}

			digest = md.digest();

		} catch (FileNotFoundException e) {
			Log.d(TAG, "Error in getFileHash()", e);
		} catch (IOException e) {
			Log.d(TAG, "Error in getFileHash()", e);
		}

		return digest;
	}


		/**
		 * WIFI items always require Wi-Fi, AUTO items require it only when the user's Wi-Fi-only
		 * preference is on, and a null item never does.
		 */
		private boolean isWifiOnlyItem(MediaItem signInItem, boolean toggleState) {
			return signInItem != null &&
					(signInItem.getUploadType().equals(UploadQueueItems.UploadType.WIFI.getTypeCode()) ||
							(signInItem.getUploadType().equals(UploadQueueItems.UploadType.AUTO.getTypeCode()) && toggleState));
		}

		/**
		 * The preference is read only when a user id exists and otherwise counts as off. For
		 * example, an AUTO item with the preference on while the network state is not WIFI returns
		 * false.
		 */
		private boolean connectionPermitsUpload( MediaItem lockedItem) {
			boolean wifiOnly = false;
			String userID = app.getUserID();
			if(userID != null)
				wifiOnly = UserPreferenceMetadata.getBoolean(app, app.getUserID(), "prefWifiOnly");
			boolean wifiOnlyItem = isWifiOnlyItem(lockedItem,  wifiOnly);
		                   return !wifiOnlyItem || ConnectionMonitor.getNetworkState() == ConnectionMonitor.NetworkState.WIFI;
		}


		/**
		 * The display name sent here is the encoded one, since startUpload renamed the item before
		 * uploading it.
		 */
		private void sendUploadCompleteIntent() {

		Intent intent = new Intent("com.att.android.digitallocker.upload.COMPLETE");

		intent.putExtra("contentId", currentUploadItem.getContentId());
		intent.putExtra("path", currentUploadItem.getMediaItem().getPath());
		intent.putExtra("displayName", currentUploadItem.getMediaItem().getDisplayName());
		intent.putExtra("mimeType", currentUploadItem.getMediaItem().getMimeType());
		this.app.sendBroadcast(intent);
	}

	private void sendUploadStartedIntent() {
		
		Intent intent = new Intent("com.att.android.digitallocker.upload.STARTED");
		this.app.sendBroadcast(intent);
	}
}
