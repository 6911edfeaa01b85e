/*
 * Downloads a list of file items from their URLs into one named subfolder of the external-storage
 * ATT Locker directory on a background AsyncTask, and reports start, per-file progress and
 * completion to an optional client on the UI thread. download builds the task, seeds the folder
 * name and executes it. doInBackground resolves and caches the target folder, then streams each
 * item to disk in list order. An item with a bad URL, no usable name, a path outside the folder,
 * or an existing file when not replacing is counted and skipped, while a stream failure ends the
 * whole group with an error result.
 */
package com.att.android.digitallocker.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.bsca.cursor.BscaCursor;
import com.att.android.digitallocker.utils.MediaDownloader.Result;
import com.att.eds.digitallocker.bsca.model.BscaObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.List;

public class ItemGroupDownloader
{
	final private static String TAG = "DigitalLocker.ItemGroupDownloader";

	/**
	 * Callbacks come from onPreExecute, onProgressUpdate and onPostExecute, so they arrive on the
	 * UI thread; foldername is the group name passed to download.
	 */
	public interface ItemGroupDownloaderClient
	{
		void onGroupDownloadStarted(String foldername);

		void onGroupDownloadProgress(String foldername, int itemCount);

		void onGroupDownloadComplete(String foldername, Result result);
	}

	static public void download(Context context, List<BscaObject> itemlist,
			String groupname, boolean replaceIfExists,
			ItemGroupDownloaderClient client)
	{
		ItemGroupDownloadTask task = new ItemGroupDownloadTask(context,
				itemlist, replaceIfExists, client, new ProgressBar(context));
		// Set before execute because onPreExecute reports the folder name to the client before
		// doInBackground assigns it from the parameter.
		task.mFoldername = groupname;
		task.execute(groupname);
	}

	/**
	 * Compares canonical paths so that "..", "." and symbolic links are resolved first, and
	 * appending the separator keeps a sibling such as "ATT Locker2" from passing as inside "ATT
	 * Locker". For example, base /sdcard/ATT Locker/a with file name ../../x resolves to /sdcard/x
	 * and is rejected. Any IOException while resolving counts as outside.
	 */
	private static boolean isWithinDirectory(File directory, File file)
	{
		try
		{
			String basePath = directory.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(basePath)
					|| path.startsWith(basePath + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	private static class ItemGroupDownloadTask extends
			AsyncTask<String, Void, Result>
	{

		private final Context mContext;
		private final boolean mReplaceIfExists;
		private final ItemGroupDownloaderClient mClient;
		private String mFilename;
		private List<BscaObject> mItemList;
		private ProgressBar progeBar;
		private String mFoldername = null;
		/**
		 * Counts every item handled so far, skipped ones included, and is the value
		 * onProgressUpdate reports.
		 */
		private int mItemCount = 0;
		/**
		 * Once getDownloadDirectory has run, this flag makes later calls return the cached
		 * mDownloadGroupDirectory, even if that is null.
		 */
		private boolean mIsFolderdownload = false;
		private File mDownloadGroupDirectory = null;

		ItemGroupDownloadTask(Context context, List<BscaObject> itemlist,
				boolean replaceIfExists, ItemGroupDownloaderClient client,
				ProgressBar progessbar)
		{
			mContext = context;
			mReplaceIfExists = replaceIfExists;
			mClient = client;
			mItemList = itemlist;
			mItemCount = 0;
			progeBar = progessbar;

		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Start a Progress Bar
			progeBar.execute();

			if (mClient != null)
				mClient.onGroupDownloadStarted(mFoldername);

		}

		@Override
		protected Result doInBackground(String... params)
		{

			if (params.length < 1)
				throw new InvalidParameterException();

			mFoldername = params[0];

			if (getDownloadDirectory(mFoldername) == null)
			{
				return Result.NO_LOCAL_STORAGE;
			}

			for (BscaObject bo : mItemList)
			{
				// Every list element must be a bsca model File; any other BscaObject subtype fails
				// this cast and ends the task.
				com.att.eds.digitallocker.bsca.model.File tobj = (com.att.eds.digitallocker.bsca.model.File) bo;
				URL url;
				try
				{
					url = new URL(tobj.getUrl());
				}
				catch (MalformedURLException e)
				{
					Log.e(TAG, "unable to parse URL \"" + tobj.getUrl() + "\": "
							+ e.getMessage());
					e.printStackTrace();
					// Skipped items raise the count but publish no progress, so the next published
					// value includes them: a bad first URL followed by a good second item reports
					// 2.
					mItemCount++;
					continue;
				}

				mFilename = tobj.getName();
				if (mFilename == null || mFilename.length() == 0)
				{
					// filename not provided, so determine it from the
					// url
					String[] pathComponents = url.getPath().split("/");
					// Takes the last path segment, so /media/a/photo.jpg gives photo.jpg; an empty
					// path or "/" leaves no name, and the item is skipped.
					if (pathComponents.length > 0)
						mFilename = pathComponents[pathComponents.length - 1];
					if (mFilename == null || mFilename.length() == 0)
					{
						Log.e(TAG, "unable to determine filename in url " + url);
						mItemCount++;
						continue;
					}
				}

				mFilename = BscaCursor.checkExtensionWithFormat(mFilename,
						tobj);

				if (DigitalLockerApplication.DEBUG)
					Log.d(TAG, "local filename is " + mFilename);

				// download the file
				File localfile = new File(getDownloadDirectory(mFoldername),
						mFilename);
				// Rejects item names that would resolve outside the group folder, such as ones
				// containing "../".
				if (!isWithinDirectory(getDownloadDirectory(mFoldername),
						localfile))
				{
					Log.e(TAG, "invalid file name " + mFilename);
					mItemCount++;
					continue;
				}
				String localpath = localfile.getAbsolutePath();
				if (!mReplaceIfExists && localfile.exists())
				{
					Log.w(TAG, "file already exists at " + localpath);
					mItemCount++;
					continue;
				}
				boolean wroteData = false;
				boolean opened = false;
				BufferedInputStream input = null;
				boolean failed = false;
				IOException error = null;
				InputStream in;
				try
				{
					in = url.openStream();
					input = new BufferedInputStream(in, 8192);
					FileOutputStream output = null;
					try
					{
						output = new FileOutputStream(localfile);
						opened = true;
						byte[] buffer = new byte[1024];
						int byteCount;
						int totalCount = 0;
						while ((byteCount = input.read(buffer)) != -1)
						{
							wroteData = true;
							output.write(buffer, 0, byteCount);
							totalCount += byteCount;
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
					if (input != null)
					{
						try
						{
							input.close();
						}
						catch (IOException e)
						{
							failed = true;
							error = e;
						}
					}
				}

				// A failed stream returns at once, so later items are not tried and earlier files
				// stay on disk; the partial file is deleted only if it was opened. Any bytes read
				// before the failure give LOCAL_WRITE_ERROR, and none give NETWORK_ERROR.
				if (failed == true)
				{
					if (opened)
						localfile.delete();
					error.printStackTrace();
					return (wroteData) ? Result.LOCAL_WRITE_ERROR
							: Result.NETWORK_ERROR;

				}
				else
				{
					mItemCount++;
				}

				Log.i(TAG, "Folder download Progress. No of Files Downloaded "
						+ mItemCount);
				publishProgress((Void[]) null);
			}// For Loop Till MyFolder Contents

			return Result.SUCCESS;

		}

		@Override
		protected void onProgressUpdate(Void... values)
		{

			Log.i(TAG, "onProgressUpdate() called");
			super.onProgressUpdate(values);
			if (mClient != null)
				mClient.onGroupDownloadProgress(mFoldername, mItemCount);
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Result result)
		{

			super.onPostExecute(result);

			mItemList = null;
			// Remove ProgressBar
			progeBar.removeProgressBar();

			if (mClient != null)
				mClient.onGroupDownloadComplete(mFoldername, result);
		}

		/**
		 * On the first call, external storage must be mounted; otherwise the result stays null and
		 * doInBackground returns NO_LOCAL_STORAGE. A folder name that escapes the ATT Locker
		 * directory also leaves it null. If mkdirs fails, the storage root is used instead of the
		 * subfolder.
		 */
		public File getDownloadDirectory(String foldername)
		{
			if (!mIsFolderdownload)
			{
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState()))
				{
					File baseStorage = new File(
							Environment.getExternalStorageDirectory(),
							"ATT Locker");
					File userStorage = new File(
							Environment.getExternalStorageDirectory(),
							"ATT Locker/" + foldername);
					if (!isWithinDirectory(baseStorage, userStorage))
					{
						Log.w(TAG, "invalid download folder " + foldername);
						mIsFolderdownload = true;
						return mDownloadGroupDirectory;
					}
					mDownloadGroupDirectory = new File(
							Environment.getExternalStorageDirectory(),
							"ATT Locker/" + foldername);
					if (!userStorage.exists())
					{
						Log.i(TAG, "creating download directory " + userStorage);
						if (!userStorage.mkdirs())
						{
							Log.w(TAG, "unable to create download directory "
									+ userStorage);
							userStorage = Environment
									.getExternalStorageDirectory();
						}
					}
					if (userStorage.exists())
					{
						mDownloadGroupDirectory = userStorage;
					}

				}
				mIsFolderdownload = true;
			}
			return mDownloadGroupDirectory;
		}

	}

}
