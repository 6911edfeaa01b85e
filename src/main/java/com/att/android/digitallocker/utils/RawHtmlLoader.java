package com.att.android.digitallocker.utils;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This class offers async/sync loading of html/text content from a raw resource
 * file, so as to not block the UI thread and reduce the chance of ANRs
 * 
 */
public class RawHtmlLoader {

	private static final String TAG = "RawHtmlLoader";
	private WebView mWebView;
	private int mRawResourceId;
	private ProgressDialog mProgressDialog;
	private boolean mReplaceLineBreaksWithBrTags;

	/**
	 * loads the raw content on a background thread provided by AsyncTask
	 * 
	 * @param webView the view the content is loaded into
	 * @param rawResourceId the raw resource to load
	 */
	public void loadRawHtmlAsynchronously(WebView webView, int rawResourceId) {
		Log.i("Begin RAW.loadRawHtmlAsynchronously - ", Thread
				.currentThread().getName());
		mWebView = webView;
		mRawResourceId = rawResourceId;

		HtmlLoaderTask task = new HtmlLoaderTask();
		task.execute();
		Log.i("End RAW.loadRawHtmlAsynchronously - ", Thread.currentThread()
				.getName());
	}

	/**
	 * loads the raw content on the main UI thread. Can be used in cases when
	 * you know the html to load is not going to take sufficient time that could
	 * cause an ANR
	 * 
	 * @param webView the view the content is loaded into
	 * @param rawResourceId the raw resource to load
	 */
	public void loadRawHtmlSynchronously(WebView webView, int rawResourceId) {
		Log.i("Begin RAW.loadRawHtmlSynchronously - ", Thread.currentThread()
				.getName());
		mWebView = webView;
		mRawResourceId = rawResourceId;
		StringBuilder contentBuilder = new StringBuilder();
		InputStream inputStream = null;
		try {
			inputStream = mWebView.getResources().openRawResource(
					rawResourceId);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream), inputStream.available());
			String line = null;
			while ((line = reader.readLine()) != null) {
				contentBuilder.append(line);
				if (mReplaceLineBreaksWithBrTags) {
					contentBuilder.append("<br>");
				}
			}
		} catch (IOException exception) {

		} finally {
			closeQuietly(inputStream);
		}
		mWebView.loadDataWithBaseURL(null, contentBuilder.toString(),
				"text/html", "utf-8", null);
		Log.i("End RAW.loadRawHtmlSynchronously - ", Thread.currentThread()
				.getName());
	}

	private class HtmlLoaderTask extends AsyncTask<Void, Void, String> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			Log.i("Begin RAW.onPreExecute - ", Thread.currentThread().getName());
			super.onPreExecute();

			mProgressDialog = ProgressDialog.show(mWebView.getContext(), null,
					"Loading ...", true, false);
			Log.i("End RAW.onPreExecute - ", Thread.currentThread().getName());
		}

		@Override
		protected String doInBackground(Void... params) {
			Log.i("Begin RAW.doInBackground - ", Thread.currentThread()
					.getName());
			StringBuilder contentBuilder = new StringBuilder();
			InputStream inputStream = null;
			try {
				inputStream = mWebView.getResources()
						.openRawResource(mRawResourceId);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream),
						inputStream.available());
				String line = null;
				while ((line = reader.readLine()) != null) {
					contentBuilder.append(line);
					if (mReplaceLineBreaksWithBrTags) {
						contentBuilder.append("<br>");
					}
				}
			} catch (IOException exception) {
			} finally {
				closeQuietly(inputStream);
			}

			Log.i("End RAW.doInBackground - ", Thread.currentThread().getName());
			return contentBuilder.toString();
		}

		@Override
		protected void onPostExecute(String contents) {
			Log.i("Begin RAW.onPostExecute - ", Thread.currentThread()
					.getName());
			super.onPostExecute(contents);
			mProgressDialog.dismiss();

			Log.i(TAG, contents);
			mWebView.loadDataWithBaseURL(null, contents, "text/html", "utf-8",
					null);
			Log.i("End RAW.onPostExecute - ", Thread.currentThread().getName());
		}
	}

	private static void closeQuietly(InputStream inputStream) {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException exception) {
			}
		}
	}

	public boolean isReplaceLineBreaksWithBrTags() {
		return mReplaceLineBreaksWithBrTags;
	}

	public void setReplaceLineBreaksWithBrTags(

	boolean replaceLineBreaksWithBrTags) {
		this.mReplaceLineBreaksWithBrTags = replaceLineBreaksWithBrTags;
	}

}
