/*
 * Turns upload broadcasts into calls on weakly held Uploader.Listener objects through one
 * process-wide receiver. Each broadcast is handled under the instance lock and updates shared
 * state: the started, error and cancelled flags, the file counters and the application's upload
 * timer. The timer starts on STARTED, is pushed back on each PROGRESS and stops on COMPLETE,
 * ALL_COMPLETE, ERROR or a cancel. Only STARTED resets the cancelled and error flags and arms
 * error handling, so a run must begin with it. onUploadCanceled also cancels registered manual
 * upload AsyncTasks and resets the uploader's pending items.
 */
package com.att.android.digitallocker.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import com.att.android.digitallocker.activities.tabs.HomeActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.model.UploadItem;
import com.att.android.digitallocker.model.items.MediaItem;
import com.att.android.digitallocker.upload.UploadService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UploadMonitor extends BroadcastReceiver {
	
	private static final String TAG = "DigitalLocker.UploadMonitor";
	
	public static final String ACTION_ALL_UPLOAD_COMPLETE = "com.att.android.digitallocker.upload.ALL_COMPLETE";
	public static final String ACTION_UPLOAD_COMPLETE = "com.att.android.digitallocker.upload.COMPLETE";
	public static final String ACTION_UPLOAD_ERROR = "com.att.android.digitallocker.upload.ERROR";
	/**
	 * HUNG is not in the filter this receiver registers, so it never reaches onReceive here.
	 */
	public static final String ACTION_UPLOAD_HUNG = "com.att.android.digitallocker.upload.HUNG";
	public static final String ACTION_UPLOAD_PROGRESS = "com.att.android.digitallocker.upload.PROGRESS";
	public static final String ACTION_UPLOAD_STARTED = "com.att.android.digitallocker.upload.STARTED";

	/**
	 * Weak references do not keep listeners or tasks from being garbage-collected; cleared
	 * references are pruned while iterating.
	 */
	private List<WeakReference<Uploader.Listener>> mListeners;
	private List<WeakReference<AsyncTask<?,Void,Void>>> manualUploadTasks;

	//Volatile means ensure that all other threads that access this field get the most 
	//recent value (even if they do not use synchronized blocks).
	private volatile boolean hasUploadStarted;
	private volatile boolean isUploadError;
	
	/**
	 * Cleared only by a STARTED broadcast; while it is set, progress broadcasts are dropped.
	 */
	private volatile Boolean isUploadCancelled = false;
	private static UploadMonitor singleton = null;
	
	/**
	 * Overwritten from progress extras and zeroed by resetUploadCounts; read through the
	 * synchronized getters.
	 */
	private int filesAttempted;
	private int filesCompleted;

	private Context mContext;
	private DigitalLockerApplication app;

	private UploadMonitor(Context context) {
		mContext = context;

		IntentFilter filter = new IntentFilter(ACTION_UPLOAD_PROGRESS);
		filter.addAction(ACTION_UPLOAD_STARTED);
		filter.addAction(ACTION_UPLOAD_COMPLETE);
		filter.addAction(ACTION_ALL_UPLOAD_COMPLETE);
		filter.addAction(ACTION_UPLOAD_ERROR);
		// Registers for five of the six actions, using the context from the first getInstance
		// call, which the singleton keeps.
		context.registerReceiver(this, filter, null, null);
		mListeners = new ArrayList<WeakReference<Uploader.Listener>>();
		manualUploadTasks = new ArrayList<WeakReference<AsyncTask<?,Void,Void>>>();
		app = (DigitalLockerApplication)mContext.getApplicationContext();
	}

	/**
	 * Only the first call's context is used; later calls return the existing monitor regardless of
	 * the argument.
	 */
	public static UploadMonitor getInstance(Context context){
		synchronized(UploadMonitor.class){
			if(singleton == null){
				singleton = new UploadMonitor(context);
			}

			return singleton;
		}
	}

	/**
	 * Returns null until getInstance(Context) has run once.
	 */
	public static UploadMonitor getInstance(){
		return singleton;
	}

	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (ACTION_UPLOAD_COMPLETE.equals(action)) {
			Log.d(TAG, "UPLOAD COMPLETE");
			hasUploadStarted = false;
			String contentId = intent.getStringExtra("contentId");
			String remotePath = intent.getStringExtra("path");
			String displayName = intent.getStringExtra("displayName");
			String mimeType = intent.getStringExtra("mimeType");

			MediaItem mi = new MediaItem();
			mi.setPath(remotePath);
			mi.setDisplayName(displayName);
			mi.setMimeType(mimeType);

			UploadItem ui = new UploadItem(mi);
			ui.setContentId(contentId);
			ui.setStatus(UploadItem.Status.SUCCESSFUL);
			// The byte count is the length of a local File at the remote path from the broadcast;
			// File.length returns 0 when nothing exists there.
			long uLength = new File(ui.getMediaItem().getPath()).length();
			ui.setBytesUploaded(uLength);
			notifyUploadComplete(ui);
			stopUploadTimer();

		} else if (ACTION_UPLOAD_PROGRESS.equals(action)) {
			if (!isUploadCancelled()){
				long totalBytesSent = intent.getLongExtra("totalBytesSent", 0);
				// If the extras are missing, progress reads as 0 sent of 100 to send.
				long totalBytesToSend = intent.getLongExtra("totalBytesToSend", 100);
				// Each broadcast overwrites both counters, so they hold the latest values rather
				// than running totals.
				filesCompleted = intent.getIntExtra("currentFile",0);
				filesAttempted = intent.getIntExtra("totalFiles", 0);

				HttpMultipartClient.Progress p = new HttpMultipartClient.Progress();
				p.totalBytesSent = totalBytesSent;
				p.totalBytesToSend = totalBytesToSend;
				notifyUploadProgress(p);
				reScheduleUploadTimer();
			}

		} else if (ACTION_ALL_UPLOAD_COMPLETE.equals(action)) {
			Log.d(TAG, "ACTION ALL UPLOADS COMPLETE");
			resetUploadCounts();
			// A cancelled or failed run ends through onUploadCanceled instead, which also cancels
			// manual tasks; isUploadCancelled stays set until the next STARTED.
			if(!isUploadCancelled() && !isUploadError){
				notifyAllUploadsComplete();
			}else {
				onUploadCanceled();
			}
			isUploadError = false;
			stopUploadTimer();
		} else if (ACTION_UPLOAD_ERROR.equals(action)) {
			Log.d(TAG, "UPLOAD ERROR [errorCode="+intent.getStringExtra("errorCode"));
			// hasUploadStarted is cleared below, so only the first error of a run is handled;
			// later errors are ignored until STARTED arrives again.
			if(hasUploadStarted){
				//only want to set the error code once
				String errorCode = intent.getStringExtra("errorCode");
				UploadService.UploadStatus usError = UploadService.UploadStatus.fromString(errorCode);
				Log.d(TAG, "upload status= " + usError.toString());
				  // The uploader's status error is replaced only when the broadcast carries an
				  // error code.
				  if (errorCode!=null){
					  DigitalLockerApplication app = (DigitalLockerApplication) mContext.getApplicationContext();
					  app.getUploader().setUploadStatusError(usError);
				  }
				isUploadError = true;
				isUploadCancelled = true;
				hasUploadStarted = false;
				notifyUploadCanceled();
				resetUploadCounts();
				stopUploadTimer();
			}
		} else if (ACTION_UPLOAD_STARTED.equals(action)) {
			Log.d(TAG, "UPLOAD STARTED IN ACTION STARTED ");

			hasUploadStarted = true;
			isUploadCancelled = false;
			isUploadError = false;
			DigitalLockerApplication app = (DigitalLockerApplication) mContext.getApplicationContext();
			app.getUploader().setUploadStatusError(null);
			// Listeners receive an UploadItem wrapping a new, empty MediaItem; this action carries
			// no file details.
			UploadItem ui = new UploadItem(new MediaItem());
			notifyUploadStarted(ui);
			startUploadTimer();
		}
	}

	/*
	 * Marks the upload as cancelled, cancels the pending manual upload tasks
	 * and notifies the listeners.
	 */
	public void onUploadCanceled() {
		// Callers outside the class reach this without the instance lock; onReceive also calls it,
		// under the lock, when ALL_COMPLETE follows a cancel or error.
		Log.d(TAG, "ON UPLOAD CANCELLED IN UPLOAD MONITOR");

		isUploadCancelled = true;
		cancelManualUploadTasks();
		notifyUploadCanceled();
		resetUploadCounts();
		stopUploadTimer();
	}

	public boolean isUploadCancelled() {
		//synchronized(isUploadCancelled) locks the object isUploadCancelled between the synchronized block.
		synchronized (isUploadCancelled) { 
			return isUploadCancelled; 
		}
	}

	/**
	 * when user goes from home to upload tab
	 * then I run into an issue where I accumulate too many listeners
	 * for updating the home screen listener. 
	 * @param listener
	 */
	public void addListener(Uploader.Listener listener){
		// A HomeActivity listener replaces any earlier HomeActivity listener, and cleared
		// references are dropped only on that path. Any other listener is appended even if it is
		// already registered, in which case it is notified twice.
		synchronized (mListeners) {

			if (listener instanceof HomeActivity) {
				Iterator<WeakReference<Uploader.Listener>> iter = mListeners.iterator();
				while (iter.hasNext()) {
					WeakReference<Uploader.Listener> ref = iter.next();
					if (ref.get() == null || ref.get() instanceof HomeActivity) {
						// clean up
						iter.remove();
					}
				}
			}

			mListeners.add(new WeakReference<Uploader.Listener>(listener));
		}       
	}
	
	//Main Callback fired when each file is uploaded.
	private void notifyUploadComplete(UploadItem item) {
		synchronized (mListeners) {
			// Listeners run while the mListeners lock is held, in this and every other notify
			// method. A callback that adds a listener on this thread would change the list under
			// the iterator and cause ConcurrentModificationException.
			Iterator<WeakReference<Uploader.Listener>> iter = mListeners.iterator();
			while (iter.hasNext()) {
				WeakReference<Uploader.Listener> ref = iter.next();
				Uploader.Listener listener = ref.get();
				if (listener == null) {

					// clean up
					iter.remove();
				} else {
					listener.onUploadComplete(item);
				}
			}
		}
	}
	
	//Main Callback fired when the upload all completes including multiple files.
	private void notifyAllUploadsComplete() {
		synchronized (mListeners) {
			Iterator<WeakReference<Uploader.Listener>> iter = mListeners.iterator();
			while (iter.hasNext()) {
				WeakReference<Uploader.Listener> ref = iter.next();
				Uploader.Listener listener = ref.get();
				if (listener == null) {

					// clean up
					iter.remove();
				} else {
					DigitalLockerApplication app = (DigitalLockerApplication)mContext.getApplicationContext();

					listener.onAllUploadsComplete(app.getUploader()); 
				}
			}
		}        
	}

	private void notifyUploadCanceled() {
		synchronized (mListeners) {
			Iterator<WeakReference<Uploader.Listener>> iter = mListeners.iterator();
			while (iter.hasNext()) {
				WeakReference<Uploader.Listener> ref = iter.next();
				Uploader.Listener listener = ref.get();
				if (listener == null) {
					// clean up
					iter.remove();
				} else {
					DigitalLockerApplication app = (DigitalLockerApplication)mContext.getApplicationContext();
					listener.onUploadCanceled(app.getUploader());
				}
			}
		}
	}

	/**
	 * Public, so callers may push progress directly; unlike the PROGRESS branch, it leaves the
	 * counters and the timer unchanged.
	 */
	public void notifyUploadProgress(HttpMultipartClient.Progress progress) {
		synchronized (mListeners) {
			Iterator<WeakReference<Uploader.Listener>> iter = mListeners.iterator();
			while (iter.hasNext()) {
				WeakReference<Uploader.Listener> ref = iter.next();
				Uploader.Listener listener = ref.get();
				if (listener == null) {
					// clean up
					iter.remove();
				} else {
					listener.onUploadProgress(progress);
				}
			}
		}        
	}

	private void notifyUploadStarted(UploadItem item) {
		synchronized (mListeners) {
			Iterator<WeakReference<Uploader.Listener>> iter = mListeners.iterator();
			while (iter.hasNext()) {
				WeakReference<Uploader.Listener> ref = iter.next();
				Uploader.Listener listener = ref.get();
				if (listener == null) {
					// clean up
					iter.remove();
				} else {
					listener.onUploadStarted(item);
				}
			}
		}
	}
	
	/**
	 * Holds both the instance lock and the task list lock. Unfinished tasks get cancel(true),
	 * which may interrupt their threads. Finished tasks stay in the list; only cleared references
	 * are removed. Afterwards the uploader's pending items are reset.
	 */
	private synchronized void cancelManualUploadTasks(){
		synchronized (manualUploadTasks) {
			Iterator<WeakReference<AsyncTask<?, Void, Void>>> iter = manualUploadTasks.iterator();
			
			while(iter.hasNext()){
				WeakReference<AsyncTask<?, Void, Void>> ref = iter.next();
				AsyncTask<?, Void, Void> task = ref.get();
				
				if(task == null){
					iter.remove();
				}else{
					if(!task.getStatus().equals(AsyncTask.Status.FINISHED)){
						//It's not finished yet, cancel it
						task.cancel(true);
					}
				}
			}
		}
		
		DigitalLockerApplication app = (DigitalLockerApplication)mContext.getApplicationContext();
		Uploader uploader = app.getUploader(); 
		uploader.resetPendingUploadItems();
	}

	/**
	 * A task stays registered until its reference is cleared, and the next onUploadCanceled
	 * cancels it if it has not finished.
	 */
	public void addManualUploadTask(AsyncTask<?, Void, Void> task) {
		if(manualUploadTasks == null){
			manualUploadTasks = new ArrayList<WeakReference<AsyncTask<?, Void, Void>>>();
		}
		
		manualUploadTasks.add(new WeakReference<AsyncTask<?, Void, Void>>(task));
	}
	
	/**
	 * Returns the live list, not a copy; iterate it under synchronized on the list, as this class
	 * does.
	 */
	public List<WeakReference<Uploader.Listener>> getListeners(){
		return mListeners;
	}

	public synchronized int getFilesCompleted() {
		return filesCompleted;
	}

	public synchronized int getFilesAttempted() {
		return filesAttempted;
	}

	private void resetUploadCounts() {
		this.filesAttempted = 0;
		this.filesCompleted = 0;
	}

	private void startUploadTimer() {
		app.startUploadTimer();
	}

	private void stopUploadTimer() {
		app.stopUploadTimer();
	}
	
	private void reScheduleUploadTimer(){
		app.reScheduleUploadTimer();
	}


}
