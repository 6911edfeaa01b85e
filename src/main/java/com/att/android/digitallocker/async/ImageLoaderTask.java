/*
 * Base for one step in a chain of image loaders run as AsyncTasks through
 * ImageDownloaderTaskQueue; subclasses implement loadImage to fill bitmap and bytes. On the
 * background thread the task notifies listeners of the start, loads, then either walks the
 * backward links to store the result in earlier loaders' caches or cancels itself and enqueues the
 * next loader. On the UI thread it tells the queue it finished so another task can start, then
 * hands the bitmap, which may be null, to every listener. setNextLoaderInChain sets both links,
 * and the cache walk depends on the backward one.
 */
package com.att.android.digitallocker.async;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.att.android.digitallocker.application.DigitalLockerApplication;

import java.util.ArrayList;
import java.util.List;

// Loads an image; on success fills the caches of earlier loaders in the chain,
// on failure hands over to the next loader in the chain.
public abstract class ImageLoaderTask extends AsyncTask<String, Void, Void> {
    private final static String TAG = "DigitalLocker.ImageLoaderTask";  

    /**
     * Written by loadImage on the background thread and read in onPostExecute on the UI thread.
     */
    protected Bitmap bitmap = null;
    protected byte[] bytes = null;
	private boolean isLowPriority = false;
	
	protected String mFileId;
	protected String mUrl;
	protected List<ImageRetrievalManager.DownloadListener> listeners;	
	/**
	 * Reset here only when DEBUG is on; loadImage may overwrite mContentLength.
	 */
	protected long mStartMillis;
	protected long mContentLength;
	
	protected ImageCache parentCache;
	protected ImageDownloaderTaskQueue taskQueue;
	
	ImageLoaderTask nextLoaderInChain = null;
	ImageLoaderTask previousLoaderInChain = null;
	  
	public ImageLoaderTask(String fileId, String imageUrl, ImageRetrievalManager.DownloadListener listener, 
			ImageCache parentCache, ImageDownloaderTaskQueue taskQueue) {
		this.mFileId = fileId;
		this.mUrl = imageUrl;		
		this.listeners = new ArrayList<ImageRetrievalManager.DownloadListener>();
		this.parentCache = parentCache;
		this.taskQueue = taskQueue;
		
		if (listener != null) {
			listeners.add(listener);
		}
	}
	
	/**
	 * After cancel, AsyncTask runs this instead of onPostExecute, so a cancelled task still frees
	 * its slot in the queue here.
	 */
	protected void onCancelled() {
		// This is EXECUTED ON UI THREAD
		taskQueue.onTaskExecutionCompleted(this);		
	}

	@Override
	protected Void doInBackground(String... params) {
		
		// This is EXECUTED ON NON UI THREAD or NON MAIN THREAD

		if (isCancelled()) {
			// nothing more to do
			return null;
		}
		synchronized(this.listeners) {			
			for (ImageRetrievalManager.DownloadListener listener : listeners) {
				listener.onDownloadStart(mUrl);
			}
		}		
		if(DigitalLockerApplication.DEBUG) {
			Log.d(TAG, "starting bitmap load for " + mUrl);
			mStartMillis = System.currentTimeMillis();
			mContentLength = 0;
		}
		
		loadImage();
		if(bitmap != null){

			// Notify all loader tasks in the chain
			ImageLoaderTask actualLoader = previousLoaderInChain;
			while(actualLoader != null){
				if(actualLoader.parentCache != null){
					actualLoader.parentCache.adjustCacheCapacity(mContentLength);
					actualLoader.parentCache.addImageToCache(mFileId, bitmap, bytes);					
				}
				actualLoader = actualLoader.getPreviousLoaderInChain();
			}		
		}else{
			// Kick off the next loader in the chain
			if (nextLoaderInChain != null){
				// Cancelling routes completion through onCancelled, so this task's listeners get
				// no completion call from it; the next loader is queued in its place. With no next
				// loader, listeners receive a null bitmap in onPostExecute.
				this.cancel(false);
				taskQueue.enqueueTask(nextLoaderInChain);
			}
		}
		return null;
	}

	protected abstract void loadImage();


	@Override
	protected void onPostExecute(Void param) {
		super.onPostExecute(param);
		// This is EXECUTED ON UI THREAD
		if (isCancelled()) {
			// nothing more to do
			return;
		}
		// Reporting completion before notifying listeners lets waiting tasks start first.
		taskQueue.onTaskExecutionCompleted(this);

		if (DigitalLockerApplication.DEBUG) {
			long intervalMillis = System.currentTimeMillis() - mStartMillis;
			Log.d(TAG, "finished loading bitmap for " + mUrl);
			Log.d("UCM-STATS", "download: " + intervalMillis + " ms, size: " + mContentLength);
		}
		
		synchronized(this.listeners) {
			for (ImageRetrievalManager.DownloadListener listener : listeners) {
				listener.onDownloadComplete(mUrl, bitmap);
			}
		}
	}
	
    /**
     * Each listener is also passed down the chain recursively, so whichever later loader ends up
     * finishing can notify it.
     */
    public void addListener(ImageRetrievalManager.DownloadListener listener) {
    
    	if(listener != null) {
			synchronized(this.listeners) {
    			this.listeners.add(listener);	
			}
					
			if(this.nextLoaderInChain != null) {
				ImageLoaderTask nextLoader = this.nextLoaderInChain;
				nextLoader.addListener(listener);
			}
    	}
    }

	public void addListeners(List<ImageRetrievalManager.DownloadListener> listeners) {
		synchronized(this.listeners) {
			this.listeners.addAll(listeners);
		}
		
		if(this.nextLoaderInChain != null) {
			ImageLoaderTask nextLoader = this.nextLoaderInChain;
			nextLoader.addListeners(listeners);
		}

	}
	
	public String getUrl(){
		return mUrl;
	}
	
	/**
	 * Returns the live list, not a copy; the lock is released on return, so callers read it
	 * without holding it.
	 */
	public List<ImageRetrievalManager.DownloadListener> getListeners(){
		synchronized(this.listeners) {
			return this.listeners;
		}
	}

	/**
	 * The argument must be non-null, since its backward link is set here.
	 */
	public void setNextLoaderInChain(ImageLoaderTask nextLoaderInChain) {
		this.nextLoaderInChain = nextLoaderInChain;
		nextLoaderInChain.setPreviousLoaderInChain(this);
	}
	
	public ImageLoaderTask getNextLoaderInChain(){
		return this.nextLoaderInChain;
	}
	
	private void setPreviousLoaderInChain(ImageLoaderTask prevLoaderInChain){
		this.previousLoaderInChain = prevLoaderInChain;
	}
	
	private ImageLoaderTask getPreviousLoaderInChain(){
		return this.previousLoaderInChain;
	}

	public boolean isLowPriority() {
		return isLowPriority;
	}

	public void setLowPriority(boolean isLowPriority) {
		this.isLowPriority = isLowPriority;
	}
}
