/*
 * Downloads a single media file from a URL into the external-storage ATT Locker directory on a
 * background AsyncTask, then has the system media scanner index it and passes its local path with
 * a content id to DiskCachedImages. Every download overload funnels into the six-argument form,
 * which starts a DownloadTask with the URL and an optional file name. The task reports start and
 * byte progress from its worker thread and completion on the UI thread. getDownloadDirectory
 * resolves the directory once, and the task, doesFileExist, the auto-upload marker files and
 * MimeTypeUtil all use it.
 */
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

public class MediaDownloader
{
	/**
	 * Marker files in the download directory whose presence records whether easy upload is on or
	 * off; addAutoUploadTraceFile deletes one when it creates the other.
	 */
	private static final String EASY_UPLOAD_TRACE_FILE_NAME_OFF = ".autoUploadOff";
	private static final String EASY_UPLOAD_TRACE_FILE_NAME = ".autoUploadOn";
	final private static String TAG = "DigitalLocker.MediaDownloader";
	private static boolean mIsInitialized = false;
	private static File mDownloadDirectory = null;

	public interface MediaDownloaderClient
	{
		void onMediaDownloadStarted(String url, String filename);

		void onMediaDownloadProgress(String url, String filename,
				int totalBytesDownloaded);

		void onMediaDownloadComplete(String url, String filename, Result result);
	}

	public enum Result
	{
		SUCCESS,
		INVALID_URL,
		FILE_ALREADY_EXISTS,
		NETWORK_ERROR,
		NO_LOCAL_STORAGE,
		LOCAL_WRITE_ERROR
	}

	/**
	 * Synchronized so that concurrent first calls resolve the directory only once. If storage is
	 * not mounted on that first call, the result stays null for the life of the process, and
	 * callers must treat null as no local storage. When mkdirs fails, the storage root is used
	 * instead.
	 */
	public static synchronized File getDownloadDirectory()
	{
		if (!mIsInitialized)
		{
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			{
				File userStorage = new File(Environment
						.getExternalStorageDirectory(), "ATT Locker");

				mDownloadDirectory = new File(Environment
						.getExternalStorageDirectory(), "ATT Locker");
				if (!userStorage.exists())
				{
					Log.i(TAG, "creating download directory " + userStorage);
					if (!userStorage.mkdirs())
					{
						Log.w(TAG, "unable to create download directory "
								+ userStorage);
						userStorage = Environment.getExternalStorageDirectory();
					}
				}
				if (userStorage.exists())
				{
					mDownloadDirectory = userStorage;
				}
			}
			mIsInitialized = true;
		}
		return mDownloadDirectory;
	}

	public static boolean doesFileExist(String filename)
	{
		File path = getDownloadDirectory();
		// Without a download directory, the file is reported as absent rather than checked.
		File local = (path != null) ? new File(path, filename) : null;
		if (local != null)
		{
			return local.exists();
		}
		else
		{
			return false;
		}

	}

	static public void download(Context context, String contentId, String url, MediaDownloaderClient client)
	{
		download(context, contentId, url, null, false, client);
	}

	static public void download(Context context, String contentId, String url,
			boolean replaceIfExists, MediaDownloaderClient client)
	{
		download(context, contentId, url, null, replaceIfExists, client);
	}

	static public void download(Context context, String contentId, String url, String filename,
			MediaDownloaderClient client)
	{
		download(context, contentId, url, filename, false, client);
	}

	/**
	 * filename may be null, in which case the task derives it from the URL; the shorter overloads
	 * pass false for replaceIfExists.
	 */
	static public void download(Context context, String contentId, String url, String filename,
			boolean replaceIfExists, MediaDownloaderClient client)
	{
		new DownloadTask(context, contentId, replaceIfExists, client, new ProgressBar(context))
				.execute(url, filename);
	}

	/**
	 * createNewFile leaves an existing marker untouched, so repeated calls with the same flag
	 * change nothing; the opposite marker is deleted only after the new one is created without an
	 * IOException.
	 */
	public static void addAutoUploadTraceFile(boolean add)
	{
		File fileOn = new File(getDownloadDirectory(), EASY_UPLOAD_TRACE_FILE_NAME);
		File fileOff = new File(getDownloadDirectory(), EASY_UPLOAD_TRACE_FILE_NAME_OFF);
		//Toggle On/off the file based upon easy upload flag
		try
		{
			if (add)
			{
				fileOn.createNewFile();
				if (fileOff.exists())
				{
					fileOff.delete();
				}
			}
			else
			{
				fileOff.createNewFile();
				if (fileOn.exists())
				{
					fileOn.delete();
				}
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
			Log.d(TAG, "Error creating Auto Upload trace file");
		}
	}

	/**
	 * Scanning is asynchronous: scanFile connects, onMediaScannerConnected issues the scan for the
	 * stored path, and onScanCompleted disconnects before forwarding to the listener, so each
	 * instance handles one path.
	 */
	static private class MediaScanner implements
			MediaScannerConnection.MediaScannerConnectionClient
	{
		interface OnScanCompleteListener
		{
			void onScanCompleted(String path, Uri uri);
		}

		static void scanFile(Context context, String path,
				OnScanCompleteListener completeListener)
		{
			new MediaScanner(context, path, completeListener).mConnection
					.connect();
		}

		private MediaScannerConnection mConnection;
		private String mPath;

		private OnScanCompleteListener mListener;

		private MediaScanner(Context context, String path,
				OnScanCompleteListener completeListener)
		{
			mConnection = new MediaScannerConnection(context, this);
			mPath = path;
			mListener = completeListener;
		}

		@Override
		public void onMediaScannerConnected()
		{
			mConnection.scanFile(mPath, null);
		}

		@Override
		public void onScanCompleted(String path, Uri uri)
		{
			mConnection.disconnect();
			if (mListener != null)
				mListener.onScanCompleted(path, uri);
		}
	}

	private static class DownloadTask extends AsyncTask<String, Void, Result>
	{
		private final Context mContext;
		private final boolean mReplaceIfExists;
		private final MediaDownloaderClient mClient;
		private String mUrl;
		private String mFilename;
		private ProgressBar mProgressBar;
		private String mContentId;

		DownloadTask(Context context, String contentId, boolean replaceIfExists,
				MediaDownloaderClient client, ProgressBar progressbar)
		{
			mContext = context;
			mReplaceIfExists = replaceIfExists;
			mClient = client;
			mProgressBar = progressbar;
			mContentId = contentId;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			//Start a Progress Bar
			mProgressBar.execute();
		}


		@Override
		protected Result doInBackground(String... params)
		{
			// execute must receive exactly two values: the URL, then the file name, which may be
			// null.
			if (params.length != 2)
				throw new InvalidParameterException();

			Result ret;
			if (getDownloadDirectory() == null)
			{
				return Result.NO_LOCAL_STORAGE;
			}

			mUrl = params[0];
			mFilename = params[1];

			// Runs on the worker thread, unlike the completion callback, so the client's start and
			// progress handlers must not touch views directly.
			if (mClient != null) mClient.onMediaDownloadStarted(mUrl, mFilename);

			// parse url
			URL url;
			try
			{
				url = new URL(mUrl);
			}
			catch (MalformedURLException e)
			{
				Log.e(TAG, "unable to parse URL \"" + params[0] + "\": "
						+ e.getMessage());
				e.printStackTrace();
				return Result.INVALID_URL;
			}

			// if filename not supplied, determine it from the url
			if (mFilename == null || mFilename.length() == 0)
			{
				// get last path component
				String[] pathComponents = url.getPath().split("/");
				// Uses the last URL path segment, so /files/song.mp3 gives song.mp3; an empty path
				// or "/" leaves no name and yields INVALID_URL.
				if (pathComponents.length > 0)
					mFilename = pathComponents[pathComponents.length - 1];
				if (mFilename == null || mFilename.length() == 0)
				{
					Log.e(TAG, "unable to determine filename in url " + url);
					return Result.INVALID_URL;
				}
			}
			if (DigitalLockerApplication.DEBUG)
				Log.d(TAG, "local filename is " + mFilename);

			// download the file
			File localfile = new File(getDownloadDirectory(),
					FilenameEncoder.encodeFilenameForDownload(mFilename));
			// The local file uses the encoded name, while the client callbacks still get the
			// unencoded mFilename.
			String localpath = localfile.getAbsolutePath();
			if (!mReplaceIfExists && localfile.exists())
			{
				Log.w(TAG, "file already exists at " + localpath);
				ret = Result.FILE_ALREADY_EXISTS;
			}
			else
			{
				boolean wroteData = false;
				if (DigitalLockerApplication.DEBUG)
					Log.d(TAG, "downloading " + mUrl + " to " + localpath);
				BufferedInputStream input = null;
				boolean failed = false;
				boolean createdFile = false;
				IOException error = null;
				try
				{
					InputStream in;
					try
					{
						in = url.openStream();
						input = new BufferedInputStream(in, 8192);
						FileOutputStream output = null;
						try
						{
							output = new FileOutputStream(localfile);
							createdFile = true;
							byte[] buffer = new byte[1024];
							int byteCount;
							int totalCount = 0;
							while ((byteCount = input.read(buffer)) != -1)
							{
								wroteData = true;
								output.write(buffer, 0, byteCount);
								totalCount += byteCount;
								// totalCount is cumulative: reads of 1024 and then 500 bytes
								// report 1024 and then 1524.
								if (mClient != null) mClient.onMediaDownloadProgress(mUrl, mFilename, totalCount);
							}
						}
						catch (IOException e)
						{
							failed = true;
							error = e;
						}
						finally
						{
							if (output != null)
							{
								output.flush();
								output.close();
							}
						}
					}
					catch (IOException e)
					{
						failed = true;
						error = e;
					}
					finally
					{
						// A failure while closing the input is caught by the outer catch and also
						// counts as failed.
						if (input != null)
							input.close();
					}
				}
				catch (IOException e)
				{
					failed = true;
					error = e;
				}

				// Any bytes read before the failure give LOCAL_WRITE_ERROR, even if the later
				// failure was in reading; an error before any data, such as a refused connection,
				// gives NETWORK_ERROR. The partial file is removed only if it was created.
				if (failed == true)
				{
					error.printStackTrace();
					if (createdFile)
						localfile.delete();
					ret = (wroteData) ? Result.LOCAL_WRITE_ERROR
							: Result.NETWORK_ERROR;
				}
				else
				{
					// The scan is started but not awaited, so SUCCESS is returned at once, and the
					// listener only logs.
					MediaScanner.scanFile(mContext, localpath,
							new MediaScanner.OnScanCompleteListener()
							{
								@Override
								public void onScanCompleted(String path, Uri uri)
								{
									Log.i(TAG, "media scan complete");
									Log.i(TAG, "  path=" + path);
									Log.i(TAG, "  uri=" + uri);
								}
							});
					ret = Result.SUCCESS;
					// Done only on success, after the media scan has been started.
					DiskCachedImages.addDeviceImageFilePath(mContext, mContentId, localpath);
				}
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Result result)
		{
			super.onPostExecute(result);

			// Remove ProgressBar
			mProgressBar.removeProgressBar();
			if (result == Result.SUCCESS)
			{
				Log.e(TAG, "Download successful!");
			}
			else
			{
				Log.e(TAG, "Download failed!");
			}
			if (mClient != null) mClient.onMediaDownloadComplete(mUrl, mFilename, result);
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
	}

}
