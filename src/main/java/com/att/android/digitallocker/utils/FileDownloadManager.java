package com.att.android.digitallocker.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.async.disk.DiskCachedImages;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidParameterException;

/**
 * A class for managing file downloads. It is used statically and runs one download at a time.
 */
public class FileDownloadManager {
	
	/**
	 * The results from attempting to download a file.
	 */
	public enum Result {SUCCESS, INVALID_URL, FILE_ALREADY_EXISTS, NETWORK_ERROR, NO_LOCAL_STORAGE, LOCAL_WRITE_ERROR};
	
	/**
	 * Interface definition for clients of the MediaDownloader.
	 */
	public interface MediaDownloaderClient {
		/**
		 * Indicates that download of a media file has started.
		 * 
		 * @param	url				url identifying the media to be downloaded
		 * @param	localFilename	filename of the local download file (could be null)
		 */
		void onMediaDownloadStarted(String url, String localFilename);
		/**
		 * Indicates that download of a media file has completed, with either success or failure.
		 * 
		 * @param	url				url identifying the media to be downloaded
		 * @param	localFilename	filename of the local download file (could be null)
		 * @param	result			result of the download
		 */
		void onMediaDownloadComplete(String url, String localFilename, Result result, boolean flag);
		/**
		 * Indicates the progress of a media download.
		 * 
		 * @param	url						url identifying the media to be downloaded
		 * @param	localFilename			filename of the local download file (could be null)
		 * @param	totalBytesDownloaded	total number of bytes downloaded so far
		 */
		void onMediaDownloadProgress(String url, String localFilename, int totalBytesDownloaded);
	}

	/**
	 * Every download starts from a static method, so this state is shared by all callers in the
	 * process.
	 */
	private static final String TAG = "Digitallocker.FileDownloadManager";
	
	private static boolean mIsInitialized = false;
	private static File mDownloadDirectory = null;
	private static DownloadTask mTask = null;

	/**
	 * Call this to get the download directory where files will be saved.
	 * 
	 * @return	if successful, the downloads directory, or, otherwise <b>null</b>
	 */
	public static synchronized File getDownloadDirectory() {
		// The directory is resolved once per process. A null result when storage is not mounted is
		// cached as well, and later calls return it without checking again.
		if (!mIsInitialized) {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File downloadDirFile = new File(Environment.getExternalStorageDirectory(), "ATT Locker");
				
				mDownloadDirectory = new File(Environment.getExternalStorageDirectory(), "ATT Locker");
	            if (!downloadDirFile.exists()) {
	                Log.i(TAG, "creating download directory " + downloadDirFile);
	                if (!downloadDirFile.mkdirs()) {
	                	Log.w(TAG, "unable to create download directory " + downloadDirFile);
	                	// If the subdirectory cannot be created, files go directly into the
	                	// external storage root.
	                	downloadDirFile = Environment.getExternalStorageDirectory();
	                }
	            }
	            if (downloadDirFile.exists()) {
					mDownloadDirectory = downloadDirFile;
				}
			}
			mIsInitialized = true;
		}
		return mDownloadDirectory;
	}

	public static boolean doesFileExist(String localFilename){
		File downloadDir = getDownloadDirectory();
		// With no download directory this reports false rather than throwing.
		File localFile = downloadDir != null ? new File(downloadDir, localFilename) : null;
		return (localFile != null &&  localFile.exists());
	}

	/**
	 * downloads a file at the specified url to external storage (without replacing an existing file)
	 * 
	 * @param	context			the context
	 * @param	url				the url containing the file to be downloaded
	 * @param	client			the client
	 * @see 					#download(Context, String, String, boolean, MediaDownloaderClient)
	 */
	public static void download(Context context, String contentId, String url, MediaDownloaderClient client) {
		download(context, contentId, url, null, false, client);
	}
	
	/**
	 * downloads a file at the specified url to external storage. Same as 
	 * {@link #download(Context, String, String, String, boolean, MediaDownloaderClient) download(context, contentId, url, null, replaceExisting, client)}.
	 * The filename of the local file will be the name of the file at the end of the url.
	 * 
	 * @param	context			the context
	 * @param	url				the url containing the file to be downloaded
	 * @param	replaceExisting	indicates whether an existing file with the same name should be replaced
	 * @param	client			the client
	 */
	public static void download(Context context, String contentId, String url, boolean replaceExisting, MediaDownloaderClient client) {
		download(context, contentId, url, null, replaceExisting, client);
	}

	/**
	 * downloads a file at the specified url to external storage (without replacing an existing file)
	 * 
	 * @param	context			the context
	 * @param	url				the url containing the file to be downloaded
	 * @param	localFilename	the filename to save the downloaded file to
	 * @param	client			the client
	 * @see 					#download(Context, String, String, boolean, MediaDownloaderClient)
	 */
	public static void download(Context context, String contentId, String url, String localFilename, MediaDownloaderClient client) {
		download(context, contentId, url, localFilename, false, client);
	}
	
	/**
	 * starts a download of the file at the supplied URL. This is an asynchronous
	 * operation; this method will return immediately, and the provided client
	 * will be notified of interesting events during the download.
	 * 
	 * @param	context			the context
	 * @param	url				the url containing the file to be downloaded
	 * @param	filename		the filename of the file (if null or empty, the last segment of the url path will be used)
	 * @param	replaceExisting	indicates whether an existing file with the same name should be replaced
	 * @param	client			the client
	 */
	public static void download(Context context, String contentId, String url, String filename, boolean replaceExisting, MediaDownloaderClient client) {
		// Only one download runs at a time. A call made while a task is pending or running is
		// dropped, and its client gets no callback.
		if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) {
			mTask = new DownloadTask(context, contentId, replaceExisting, client, new ProgressBar(context));
			
			// The order is url, then filename. doInBackground rejects any other count, and a null
			// filename means "take it from the URL".
			mTask.execute(new String[] {url, filename});
		}	
	}
	
	/**
	 * The flag is handed back through onMediaDownloadComplete. It only has an effect if it is set
	 * before onPostExecute runs.
	 */
	public static void setFlag(boolean flag) {
		// if the task is running, set the flag
		if(mTask != null) {
			mTask.setFlag(flag);
		}
	}

	/**
	 * gets the status of the download task
	 * 
	 * @see		android.os.AsyncTask#getStatus
	 * @return	the status of the download task, or null if none running
	 */
	public static AsyncTask.Status getTaskStatus() {		
		return mTask != null ? mTask.getStatus() : null;
	}
	
	public static boolean isRunning() {
		// This is true for both PENDING and RUNNING.
		return mTask != null && getTaskStatus() != AsyncTask.Status.FINISHED;
	}
	
	/* ********************************************************************************************
	 * Private classes
	 * ********************************************************************************************/	
	
	/**
	 * An AsyncTask for downloading files.
	 */
	private static class DownloadTask extends AsyncTask<String, Void, Result> {
		
		private final Context mContext;

		private String mUrl;
		private String mFilename;
		private String mContentId;
		private final MediaDownloaderClient mClient;
		private final boolean mReplaceIfExists;
		private boolean mFlag = true; // true by default
		private ProgressBar mProgressBar;
		
		DownloadTask(Context context, String contentId, boolean replaceIfExists, MediaDownloaderClient client, ProgressBar progressbar) {
			mContext = context;
			mReplaceIfExists = replaceIfExists;
			mClient = client;
			mProgressBar = progressbar;
			mContentId = contentId;
		}
		
		public void setFlag(boolean flag) {
			mFlag = flag;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress UI is shown on the UI thread before the background work starts.
			// onPostExecute removes it whatever the result.
			mProgressBar.execute();
		}
		
		@Override
		protected Result doInBackground(String... params) {
			// does the work of attempting to download the file
			if (params.length != 2) {
				throw new InvalidParameterException();
			}
			Result result = null;
			File downloadDir = FileDownloadManager.getDownloadDirectory();
			if (downloadDir == null) {
				result = Result.NO_LOCAL_STORAGE;
			} else {
				
				mUrl = params[0];
				mFilename = params[1];
			
				if (mClient != null) {
					// The start and progress callbacks run on the background thread, not the UI
					// thread. The filename here may still be null.
					mClient.onMediaDownloadStarted(mUrl, mFilename);
				}
				URL url = null;
				try {
					url = new URL(mUrl);
				} catch (MalformedURLException e) {
					Log.e(TAG, "unable to parse URL \"" + params[0] + "\": " + e.getMessage());
					e.printStackTrace();
					// Returning early still reaches onPostExecute, so the client gets a completion
					// with this result.
					return Result.INVALID_URL;
				}
				if (mFilename == null || mFilename.length() == 0) {
					// extract the filename from the URL
					String[] urlSegments = url.getPath().split("/");
					if (urlSegments.length > 0) {
						mFilename = urlSegments[urlSegments.length - 1];
					}
					if (mFilename == null || mFilename.length() == 0) {
						Log.e(TAG, "unable to determine filename in url " + url);
						return Result.INVALID_URL;
					}
				}
				if(DigitalLockerApplication.DEBUG) Log.d(TAG, "local filename is "  + mFilename);
				File localFile = new File(downloadDir, mFilename);
				String path = localFile.getAbsolutePath();
				// When replacement is off, an existing file short-circuits before any network
				// access.
				if (!mReplaceIfExists && localFile.exists()) {
					Log.w(TAG, "file already exists at " + path);
					result = Result.FILE_ALREADY_EXISTS;
				} else {
					boolean wrote = false;
					boolean created = false;
					if (DigitalLockerApplication.DEBUG) Log.d(TAG, "downloading " + mUrl + " to " + path);
					try {
						// Both streams are closed in finally blocks, and the output is flushed
						// before it is closed, even when the copy throws.
						InputStream is = url.openStream();
						BufferedInputStream bis = new BufferedInputStream (is, 8192);
						try {
							FileOutputStream fos = new FileOutputStream(localFile);
							created = true;
							try {
								byte[] data = new byte[1024];
								int count;
								int totalBytesRead = 0;
								while ((count = bis.read(data)) != -1) {
									// Once any chunk has been read, a later IOException is
									// reported as LOCAL_WRITE_ERROR instead of NETWORK_ERROR. The
									// split depends on whether data arrived, not on which stream
									// failed.
									wrote = true;
									fos.write(data, 0, count);
									totalBytesRead += count;
									if (mClient != null) {
										// This is called once per chunk of up to 1024 bytes, with
										// the running total rather than the chunk size.
										mClient.onMediaDownloadProgress(mUrl, mFilename, totalBytesRead);
									}
								}
							} finally {
								fos.flush();
								fos.close();
							}
						} finally {
							bis.close();
						}
						
						// The scan completes asynchronously. SUCCESS is returned without waiting
						// for it.
						MediaScanner.scanFile(mContext, path, new MediaScanner.OnScanCompleteListener() {
							public void onScanCompleted(String path, Uri uri) {
								Log.i(TAG, "media scan complete");
								Log.i(TAG, "  path=" + path);
								Log.i(TAG, "  uri=" + uri);
							}
						});
					
						// The local path is recorded under contentId only after the whole file has
						// been written.
						DiskCachedImages.addDeviceImageFilePath(mContext, mContentId, path);
						
						return Result.SUCCESS;
					} catch (IOException e) {
						e.printStackTrace();
						if (created) {
							localFile.delete();
						}
						result = wrote ? Result.LOCAL_WRITE_ERROR : Result.NETWORK_ERROR;
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			mProgressBar.removeProgressBar();
			if (result == Result.SUCCESS) {
				Log.e(TAG, "Download successful!");
			} else {
				Log.e(TAG, "Download failed!");
			}
			if (mClient != null) {
				// On NO_LOCAL_STORAGE, mUrl and mFilename were never assigned, so the client
				// receives nulls.
				mClient.onMediaDownloadComplete(mUrl, mFilename, result, mFlag);
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
	}
	
	/**
	 * Responsible for scanning files to inform the media scanner.
	 */
	private static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
		/**
		 * Action to be performed on completion of a scan.
		 */
		interface OnScanCompleteListener {
			/**
			 * Indicates that scan of the media associated with the supplied path is now complete.
			 * 
			 * @param	path	the media path that was scanned
			 * @param	uri		the uri to access the media on the device
			 */
			void onScanCompleted(String path, Uri uri);
		}
		private MediaScannerConnection mConnection;
		private String mPath;
		private OnScanCompleteListener mListener;
		
		/**
		 * Scans a file from the specified path. The listener will be executed once
		 * the media scanner has completed.
		 * 
		 * @param	context		the context
		 * @param	path		the media path that was scanned
		 * @param	listener	responds to the completion of the scan
		 */
		static void scanFile(Context context, String path, OnScanCompleteListener listener) {
			MediaScanner scanner = new MediaScanner(context, path, listener);
			// The scan itself starts in onMediaScannerConnected, once the connection is up.
			scanner.mConnection.connect();
		}
		private MediaScanner(Context context, String path, OnScanCompleteListener listener) {
			mConnection = new MediaScannerConnection(context, this);
			mPath = path;
			mListener = listener;
		}
		public void onMediaScannerConnected() {
			// A null MIME type lets the scanner infer the type from the file extension.
			mConnection.scanFile(mPath, null);
		}
		public void onScanCompleted(String path, Uri uri) {
			mConnection.disconnect();
			if (mListener != null) {
				mListener.onScanCompleted(path, uri);
			}
		}
	}
}
