package com.att.android.digitallocker.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.utils.LoaderResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This service handles the download queue. Its methods can be called to either enqueue (add
 * a new item to the queue) or check a particular item to find out the status of that item
 * in the queue. The service broadcasts a DOWNLOAD_START message before the
 * item is started, and a DOWNLOAD_COMPLETE when it's finished. In addition,
 * it broadcasts DOWNLOAD_UPDATE messages with the bytes downloaded so far and the file size
 * as it downloads the file.
 *
 */
public class DownloadService extends Service
{
    public static final String TAG = "Digitallocker.DownloadService";
	public static final String DOWNLOAD_START = "com.att.android.digitallocker.DownloadService.StartDownload";
	public static final String DOWNLOAD_UPDATE = "com.att.android.digitallocker.DownloadService.Update";
    public static final String DOWNLOAD_COMPLETE = "com.att.android.digitallocker.DownloadService.DownloadComplete";
    public static final String DOWNLOAD_CANCEL = "com.att.android.digitallocker.DownloadService.Cancel";
    public static final String DOWNLOAD_QUEUE = "com.att.android.digitallocker.DownloadService.Enqueue";
    private DigitalLockerApplication mApp;
    
    /**
     * This stays null when external storage is not mounted as the class loads. Every download then
     * returns NO_LOCAL_STORAGE. The storage state is not rechecked later.
     */
    private static File DownloadDirectory = null;
    static {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state))
	    {
	    	DownloadDirectory = new File(Environment.getExternalStorageDirectory(), "ATT Locker");
	    	if (!DownloadDirectory.exists())
	    	{
	    		Log.d(TAG, "Creating download directory " + DownloadDirectory);
	    		// If the folder cannot be created, files go to the root of external storage
	    		// instead.
	    		if (!DownloadDirectory.mkdirs())
	    			DownloadDirectory = Environment.getExternalStorageDirectory();
	    	}
	    }
    }
    
    /** Container class for a queued item. */
    private static class DownloadItem
    {
    	String	url;
    	String	fileName;
    	String	id;
    	long	size;
    	String  fileType;
    	
    	/**
    	 * Items are identified only by id, so two items with the same id are equal whatever their
    	 * URL or file.
    	 */
    	@Override public int hashCode()
    	{
    		return 31 + ((id == null) ? 0 : id.hashCode());
    	}

    	@Override public boolean equals(Object obj)
    	{
    		boolean result = true;
    		if (this != obj)
    		{
    			if (obj == null)
    				result = false;
    			else
    			{
    				if (getClass() != obj.getClass())
    					result = false;
    				else
    				{
    					DownloadItem di = (DownloadItem)obj;
    					if (id == null)
    					{
    						if (di.id != null)
    							result = false;
    					}
    					else if (!id.equals(di.id))
    						result = false;
    				}
    			}
    		}
    		
        	return result;
    	}
    }
    
    /** This static class handles the media scanner interface for media items downloaded
     * onto the phone. It's intended to be used asynchronously. If provided an optional
     * listener, the listener will be notified when the media scanner is finished when
     * it gets completed.
     */
    private static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient
    {
        private String mPath;

        static interface OnScanCompleteListener
        {
            public void onScanCompleted(String path, Uri uri);
        }

        /**
         * The scanner instance is reachable only through its connection callbacks.
         */
        static void scanFile(Context context, String path,
                OnScanCompleteListener listener)
        {
            MediaScanner scanner = new MediaScanner(context, path, listener);
            scanner.mConnection.connect();
        }

        private MediaScannerConnection mConnection;

        private OnScanCompleteListener mListener;

        private MediaScanner(Context context, String path,
                OnScanCompleteListener listener)
        {
            mConnection = new MediaScannerConnection(context, this);
            mPath = path;
            mListener = listener;
        }

        /**
         * Scanning is only possible once the connection is up, so the file is scanned here rather
         * than at connect time.
         */
        public void onMediaScannerConnected()
        {
            mConnection.scanFile(mPath, null);
        }

        public void onScanCompleted(String path, Uri uri)
        {
            if (mListener != null)
                mListener.onScanCompleted(path, uri);
            mConnection.disconnect();
        }
    };
    
	/** These constants delineate possible queue wait states; usually returned in response
	 * to a queue status request.
	 */
	public static final int IS_RUNNING = 0;
	public static final int IS_QUEUED = 1;
	public static final int NOT_QUEUED = 2;

	protected Intent mProgressIntent;
	protected Intent mQueueIntent;
	/**
	 * The head of this list is the item being downloaded. It stays in the list until its download
	 * ends, and getQueueStatus relies on this to report IS_RUNNING.
	 */
	protected List<DownloadItem> mDownloadItems;

	/**
	 * The actual class implementing the Download service methods.
	 */
	private final IRemoteDownloadService.Stub mBinder = new IRemoteDownloadService.Stub()
	{
		/**
		 * Add an item to the download queue.
		 * <P>This method will add a new download item to the download queue, then check to see if 
		 * the queue thread is running. If not, it will start a new one.
		 * 
		 * @param url		A fully qualified URL.
		 * @param fileName	The file name the downloaded item should be saved as. If null or empty,
		 * 					the service will extract the file name from the URL right of the last "/".
		 * @param id		A unique identifier for this download item, used to look it up in the queue.
		 */
		public void queueDownload(final String url, final String fileName, final String id, String filetype, long size)
				throws RemoteException
		{
			Log.i(TAG, "Enqueuing download: " + id);
			
			DownloadItem di = new DownloadItem();
			di.url = url;
			di.fileName = fileName;
			di.id = id;
			di.size = size;
			di.fileType = filetype;

			Log.i(TAG, "Number of items (before): " + mDownloadItems.size());
			// Adding and notifying happen under the list lock so the worker's check-then-get
			// sequence sees a consistent list.
			synchronized (mDownloadItems)
			{
				mDownloadItems.add(di);
				mDownloadItems.notify();
			}
			Log.i(TAG, "Number of items (after): " + mDownloadItems.size());
			
			// Broadcast a queued intent now...
			mQueueIntent = new Intent(DOWNLOAD_QUEUE);
			mQueueIntent.putExtra("id", id);
			sendBroadcast(mQueueIntent);
			
			// Restart the queue if necessary
			synchronized (mDownloadItems)
			{
			if ((mTask == null) || ((mTask != null) && (mTask.getState() == Thread.State.TERMINATED)))
			{
				Log.i(TAG, "Creating new download task");
				mTask = new DownloadThread();
				mTask.start();
			}
			}
		}

		/**
		 * Gets the status of the specified item in the queue. The status is returned as one
		 * of the static ints IS_RUNNING, IS_QUEUED, or NOT_QUEUED, identified above.
		 * Examples of possible NOT_QUEUED states:
		 * <ul><li>Already gone through the download</li>
		 * 		<li>Never got queued</li>
		 * 		<li>Interrupted by the user</li></ul>
		 * @param id	The id of the queue item to check. This is as defined at enqueue time.
		 * @return		One of those values described above.
		 */
		public int getQueueStatus(final String id) throws RemoteException
		{
			int status = NOT_QUEUED;

			// Checks that span several calls take the list lock explicitly, because the
			// synchronized wrapper only guards single calls.
			synchronized (mDownloadItems)
			{
				if ((mDownloadItems.size() > 0) && (mDownloadItems.get(0).id.equals(id)))
					status = IS_RUNNING;
				else
				{
					for (DownloadItem it : mDownloadItems)
					{
						if (it.id.equals(id))
						{
							status = IS_QUEUED;
							break;
						}
					}
				}
				mDownloadItems.notify();
			}
			
			return status;
		}

		/**
		 * We want to remove something from the queue but we are not sure
		 * if it's running or queued
		 * 
		 * @param id    The ID of the item to be deleted
		 */
		public void removeFromQueue(final String id) throws RemoteException
		{
			// A match at the head means the item is in progress, so it is cancelled rather than
			// just removed from the list.
			synchronized (mDownloadItems)
			{
			if ((mDownloadItems.size() > 0) && (mDownloadItems.get(0).id.equals(id)))
			{
				Log.d(TAG, "Removing from Q - currently downloading " + id);
				if ((mTask != null) && (mTask.getState() != Thread.State.TERMINATED))
				{
					Log.d(TAG, "Calling cancel()");
					DownloadThread task = mTask;
					mTask = null;
					task.cancel();
				}
			}
			else
			{
				Iterator<DownloadItem> iter = mDownloadItems.iterator();
				while (iter.hasNext())
				{
					DownloadItem it = iter.next();
					if (it.id.equals(id))
					{
						// This is the one !!!
				        synchronized (mDownloadItems)
				        {
							Log.d(TAG, "Removing from Q - in queue " + id);
				            mDownloadItems.remove(it);
				            mDownloadItems.notify();
				        }                      
						return;
					}
				}
			}
			}
		}

		protected DownloadThread mTask;

		/**
		 * Queue management task. This task will be kicked off by queueDownload()
		 * when the queue seems to need a restart, and will continue downloading until the
		 * queue is empty. If new items are added to the queue at that time, it will
		 * continue.
		 */
		final class DownloadThread extends Thread
		{
			private volatile boolean isCancelled = false;

			/**
			 * User indicates he wants to cancel the current item (like Cancel button)
			 * Take entry off LinkedList<DownLoadItem>, mark it as cancelled, and
			 * restart the queue
			 */
			public void cancel()
			{
				synchronized (mDownloadItems)
				{
					mDownloadItems.remove(0);
					mDownloadItems.notify();
					isCancelled = true;
				}
				Log.i(TAG, "cancelling:: item remaining="+mDownloadItems.size());
				mTask = null;
				DownloadThread task = new DownloadThread();
				mTask = task;
				mTask.start();
			}

			@Override
			public void run()
			{
				doDownload();
			}

			private void doDownload()
			{
				if (isCancelled)
					return;
				
				// Both intents are reused for every item. Each put overwrites the previous item's
				// extras.
				Intent startIntent = new Intent(DOWNLOAD_START);
				Intent completeIntent = new Intent(DOWNLOAD_COMPLETE);

				while (!isCancelled)
				{
					synchronized (mDownloadItems)
					{
						if (mDownloadItems.size() == 0)
						{
							mTask = null;
							mDownloadItems.notify();
							return;
						}
						mDownloadItems.notify();
					}

					DownloadItem item;
					synchronized (mDownloadItems)
					{
						if (mDownloadItems.size() == 0)
							continue;
						item = mDownloadItems.get(0);
						mDownloadItems.notify();
					}

					// Send a message to let anyone know we're starting. Only the
					// item's id is sent along.
					sendBroadcast(startIntent.putExtra("id", item.id));

					Log.d(TAG, "Downloading: " + item.id);
					currentDownload = item.id;
					LoaderResult result = downloadFile(item);
					// The complete broadcast is sent whatever the result, including errors and
					// user aborts. Its "name" carries the caller's file name, not one derived from
					// the URL.
					completeIntent.putExtra("type", item.fileType);
					completeIntent.putExtra("name", item.fileName);
					sendBroadcast(completeIntent.putExtra("id", item.id));
					Log.d(TAG, "Download result: " + result.toString());

					// Unless the user aborted the download (in which case cancel()
					// has already taken it off the queue), kick it out of the queue.
					if ((result != LoaderResult.USER_ABORT) && (!isCancelled))
					{
						synchronized (mDownloadItems)
						{
							mDownloadItems.remove(0);
							mDownloadItems.notify();
							Log.d(TAG, "Removing item from queue, items remaining = "
									+ mDownloadItems.size());
						}
					}
				}
			}

			/**
			 * Downloads a file into the download directory, broadcasting the
			 * progress as it goes.
			 */
			private LoaderResult downloadFile(DownloadItem info)
			{
				if (DownloadDirectory == null)
					return LoaderResult.NO_LOCAL_STORAGE;

				String fileURL = info.url;
				String fileName = info.fileName;
				String id = info.id;
				long size = info.size;

				URL url = null;
				try
				{
					url = new URL(fileURL);
				}
				catch (MalformedURLException e)
				{
					e.printStackTrace();
					return LoaderResult.INVALID_URL;
				}

				// If no file name was given, take the last segment of the URL's path.
				if ((fileName == null) || (fileName.length() == 0))
				{
					String[] segments = url.getPath().split("/");
					if (segments.length > 0)
						fileName = segments[segments.length - 1];
					if (fileName == null)
						return LoaderResult.INVALID_URL;
				}

				File outFile = new File(DownloadDirectory, fileName);
				if (!isInDownloadDirectory(outFile))
				{
					Log.e(TAG, "Invalid file name: " + fileName);
					return LoaderResult.LOCAL_WRITE_ERROR;
				}
				final String path = outFile.getAbsolutePath();
				
				// This is set while bytes are being written to the file. An IOException at that point
				// is reported as a local write error, and any other as a network error.
				boolean writtenToFile = false;
				LoaderResult result;
				try
				{
					InputStream input = url.openStream();
					BufferedInputStream bis = new BufferedInputStream(input, 8192);
					try
					{
						FileOutputStream output = new FileOutputStream(outFile);
						try
						{
							byte[] data = new byte[1024];
							long progress = 0;
							int fraction = 0;
							int count = 0;
							// The cancel flag is checked between reads, so a cancel takes effect
							// after at most one more 1024-byte chunk. The partial file is then
							// deleted below.
							while (((count = bis.read(data)) != -1) && (!isCancelled))
							{
								writtenToFile = true;
								output.write(data, 0, count);
								writtenToFile = false;
								progress += count;
								fraction += count;
								// Broadcast progress each time more than 1% of the file has arrived
								if ((double)fraction / size > 0.01)
								{
									mProgressIntent.putExtra("id", id);
									mProgressIntent.putExtra("progress", progress);
									mProgressIntent.putExtra("size", size);
									sendBroadcast(mProgressIntent);
									fraction = 0;
								}
							}
		
							if (isCancelled)
							{
								if (outFile.exists())
									outFile.delete();
								result = LoaderResult.USER_ABORT;
							}
							else
							{
			                    result = LoaderResult.SUCCESS;
							}
						}
						catch (IOException e)
						{
							outFile.delete();
							throw e;
						}
						finally
						{
							output.flush();
							output.close();
						}
					} 
					finally
					{
						bis.close();
					}
				}
				catch (IOException e1)
				{
					Log.e(TAG, "IOException:" + e1.getMessage());
					result = (writtenToFile) ?  
					                LoaderResult.LOCAL_WRITE_ERROR : 
					                LoaderResult.NETWORK_ERROR;                    
				}
				finally
				{
                    // The scan is requested for every outcome once the path is known, including
                    // aborts and failures.
                    MediaScanner.scanFile(mApp, path, new MediaScanner.OnScanCompleteListener()
                    {
                        public void onScanCompleted(String path, Uri uri)
                        {
                            // Nothing to do once the scan completes.
                        }
                    });
				}
				
				if (result == LoaderResult.SUCCESS)
					Log.i(TAG, "Download Success");
                return result;
			}

			/**
			 * Checks that the given file resolves to a location inside the download directory.
			 */
			private boolean isInDownloadDirectory(File file)
			{
				try
				{
					String base = DownloadDirectory.getCanonicalPath();
					// Adding the trailing separator stops a sibling such as "ATT Locker2" from
					// passing the prefix test. Comparing canonical paths also rejects names that
					// climb out through "..".
					if (!base.endsWith(File.separator))
						base = base + File.separator;
					return file.getCanonicalPath().startsWith(base);
				}
				catch (IOException e)
				{
					return false;
				}
			}
		}		
	};

	/**
	 * Sets up the download queue and the progress intent.
	 */
	@Override
	public void onCreate()
	{
		Log.d(TAG, "Creating download service.");
		mApp = (DigitalLockerApplication) getApplication();
		// The list is wrapped so single calls are thread-safe between binder threads and the
		// worker.
		mDownloadItems = Collections.synchronizedList(new LinkedList<DownloadItem>());
		mProgressIntent = new Intent(DOWNLOAD_UPDATE);
		super.onCreate();
	}

	protected String currentDownload = null;
	
	@Override	
	public int onStartCommand(Intent intent, int flags, int startId){
		mApp.setMainProcess(false);
		// START_STICKY asks the system to recreate the service if it is killed. A recreated
		// service starts with an empty queue.
		return START_STICKY;
	}

	/**
	 * Returns the interface implementation that the download service exposes.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}
}
