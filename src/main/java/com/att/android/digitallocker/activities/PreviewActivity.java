/*
 * Plays a video full screen by streaming it first, and falls back to a full download if streaming
 * fails. onCreate starts a local ProgressiveDownloadProxy and routes the stream through it on
 * platform versions below HONEYCOMB_MR1. An indeterminate dialog stays up until the player reports
 * that it is prepared, completed or in error. On the first player error, downloadAndPlay runs
 * VideoDownloadTask, which writes the response into the cache directory, reports throttled
 * progress and hands the file back to the player. Pausing or pressing back cancels the task and
 * stops the proxy, and onPause also finishes the activity.
 */
package com.att.android.digitallocker.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.utils.DigitalLockerFormatter;
import com.att.android.digitallocker.utils.HttpClientFactory;
import com.att.android.digitallocker.utils.ProgressiveDownloadProxy;
import com.att.android.digitallocker.views.LockerPlayerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class PreviewActivity extends Activity {

	public static final boolean USE_ON_PROGRESS_UPDATE = true;
	
	private static final String TAG = "DigitalLocker.PreviewActivity";
	
	private static final boolean USE_HTTP_CLIENT = true;
	
	private static final boolean DOWNLOAD_FIRST = false;
	
	private LockerPlayerView mVideoView;
	private ProgressBar mProgressBar;
	private TextView mProgressText;
	private VideoDownloadTask mDownloadTask;
	private ProgressiveDownloadProxy mProxy;
	private View mProgressSection;
	/**
	 * Non-null only while the transcoding dialog is showing. dismissTranscodingProgressDialog
	 * nulls it, so the several player callbacks that call it dismiss the dialog just once.
	 */
	private ProgressDialog mProgressDialog;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A window feature has to be requested before setContentView, which is why these two calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		setContentView(R.layout.preview);
		// Runs after setContentView because it looks the player up by id, and before the URI is
		// set so its listeners are already attached.
		initVideoView();
		Intent intent = getIntent();
		final String url = intent.getStringExtra("url");

		// Zero is the default when the caller passes no icon extra, and in that case the icon view
		// keeps whatever the layout gives it.
		int iconId = intent.getIntExtra("icon", 0);
		if (iconId > 0) {
			ImageView icon = (ImageView) findViewById(R.id.icon);
			icon.setImageResource(iconId);
		}
		
		// The proxy is started on every platform version, but only older versions get their URL
		// routed through it. onPause and onBackPressed stop it.
		mProxy = new ProgressiveDownloadProxy();
		mProxy.init();
		mProxy.startProxy();
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(getResources().getString(R.string.transcoding_title));
		mProgressDialog.show();

		String proxyUrl;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			 // explicitly set parameters to use proxy 
			 proxyUrl = String.format("http://127.0.0.1:%d/%s",
					mProxy.getProxyPort(),  url);
			 mVideoView.setVideoURI(Uri.parse(proxyUrl));
		} else {
			 mVideoView.setVideoURI(Uri.parse(url));
		}
		mVideoView.start();
		
		// Set after initVideoView, so it replaces the error listener installed there. The
		// downloading flag keeps the fallback to a single download even if the player reports
		// several errors. Returning true marks the error as handled, so the player does not go on
		// to call the completion listener, which would finish the activity.
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			private boolean downloading = false;
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "media error - what=" + what + ", extra="  + extra);
				dismissTranscodingProgressDialog();
				if (!downloading) {
					downloading = true;
					showDialog(R.string.preview_streaming_unavailable);
					downloadAndPlay(url);						
				}
				return true;
			}
		});
    }

	/**
	 * Shows the progress panel and looks up its views before starting the task, because
	 * onProgressUpdate and onPostExecute use these fields on the UI thread.
	 */
	protected void downloadAndPlay(final String url) {
		mProgressSection = findViewById(R.id.progressSection);
		mProgressSection.setVisibility(View.VISIBLE);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mProgressText = (TextView) findViewById(R.id.progressTextView);
		mDownloadTask = new VideoDownloadTask();
		mDownloadTask.execute(url);
	}
	
	@Override
	public void onBackPressed() {
		if (mDownloadTask != null) {
			mDownloadTask.cancel(true);
		}
		if (mProxy != null) {
			mProxy.stopProxy();
		}
		super.onBackPressed();
	}
	
	@Override
	public void onPause() {
		// cancel(true) interrupts the worker thread, and saveFile also checks isCancelled between
		// chunks. The finish() at the end means that leaving this screen ends playback instead of
		// resuming it later.
		if (mDownloadTask != null) {
			mDownloadTask.cancel(true);
		}		
		if (mProxy != null) {
			mProxy.stopProxy();
		}
		super.onPause();
		finish();
	}
	
	protected void initVideoView() {
		mVideoView = (LockerPlayerView) findViewById(R.id.video);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(mVideoView);
		mediaController.setBackgroundDrawable(getResources().getDrawable(R.drawable.solid_black));
		mVideoView.setMediaController(mediaController);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.i(TAG, "media ready for playback");
				dismissTranscodingProgressDialog();
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {		
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i(TAG, "media playback completed");
				dismissTranscodingProgressDialog();
				finish();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "media error - what=" + what + ", extra=" + extra);
				dismissTranscodingProgressDialog();
				// Returning false lets the player fall back to its default error handling, which
				// includes calling the completion listener and so finishing the activity.
				return false;
			}
		});
	}	
	
	protected void dismissTranscodingProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		DigitalLockerApplication app = (DigitalLockerApplication) getApplication();
		switch (id) {
		// The string resource id doubles as the dialog id, matching the showDialog call in the
		// fallback error listener.
		case R.string.preview_streaming_unavailable:
			dialog = app.createInformationDialog(this, id);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Carries one progress snapshot from the worker thread to onProgressUpdate. A fresh instance
	 * is made per chunk, so the two threads never share one mutable object.
	 */
	private class VideoDownloadProgress {
		int bytesRead;
		int totalBytes;
	}
	
	private class VideoDownloadTask extends AsyncTask<String, VideoDownloadProgress, File> {
		/**
		 * mSize and mDurationMillis are written on the worker thread and read in onPostExecute for
		 * the stats log. mLastProgressUpdate starts at zero, so the first progress event always
		 * draws.
		 */
		private long mSize;
		private long mDurationMillis;
		private long mLastProgressUpdate;
		
		@Override
		protected File doInBackground(String... params) {
			String url = params[0];
			Log.d(TAG, "downloading " + url);
			long start = System.currentTimeMillis();
			File file = downloadFileWithHC(url);
			mDurationMillis = System.currentTimeMillis() - start;
			return file;
		}
		
		protected File downloadFile(String url) {
			File file = null;
	        try {
	                URL packageUrl = new URL(url); 
	                HttpURLConnection c = (HttpURLConnection) packageUrl.openConnection();
	                c.setRequestMethod("GET");
	                c.setDoOutput(true);
	                c.connect();
	                
	                String contentLength = c.getHeaderField("Content-Length");
	                // A missing or non-numeric Content-Length leaves mSize at -1, and saveFile
	                // passes that on as an unknown total.
	                mSize = -1;
	                try {
	                	mSize = Long.parseLong(contentLength);
	                } catch (Exception ex) {
	                	ex.printStackTrace();
	                }
	                InputStream responseStream = c.getInputStream();
	                file = saveFile(mSize, responseStream);                
	        } catch (Exception e) {
	                e.printStackTrace();
	        }
	        return file;
		}
		
		protected File downloadFileWithHC(String url) {
			HttpGet requestPackage = new HttpGet(url);
			File file = null;
			
			HttpClient client = HttpClientFactory.getHttpClientForUpload();			
			try {
				HttpResponse response = client.execute(requestPackage);
				// Any status other than 200 gives null, which onPostExecute turns into the
				// could-not-download path. The finally block still runs on this early return.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return null;
				}
				// getContentLength is -1 when the server sends no length. That value reaches
				// onProgressUpdate, which then leaves the bar unchanged.
				mSize = response.getEntity().getContentLength();
				InputStream responseStream = response.getEntity().getContent();
				file = saveFile(mSize, responseStream);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				// Releases the connection whether or not the body was read to the end.
				requestPackage.abort();
			}
			return file;
		}
		
		protected File saveFile(long size, InputStream responseStream) {
	        FileOutputStream fos = null;
	        try {
	            // Every download writes to the same cache file name, so each run overwrites the
	            // previous video.
	            File file = new File(getCacheDir(), "Video.mp4");
	            file.createNewFile();
	            fos = new FileOutputStream(file);
	            byte[] buf = new byte[1024];
	            int len = 0;
	            int bytesRead = 0;
	            // The loop ends when read returns 0 or -1. Cancellation is checked before each
	            // write. A cancelled task returns null, and AsyncTask then calls onCancelled
	            // instead of onPostExecute.
	            while ((len = responseStream.read(buf)) > 0) {						
	                    bytesRead += len;
	            		if (isCancelled()) {
	                            fos.close();
	                            return null;
	                    }
	                    fos.write(buf, 0, len);

	                    VideoDownloadProgress progress = new VideoDownloadProgress();
	                    progress.bytesRead = bytesRead;
	                    // The total is narrowed to int. An unknown length of -1 carries through
	                    // unchanged, so onProgressUpdate skips drawing.
	                    progress.totalBytes = (int) size;
	                    publishProgress(progress);
	            }
	            fos.close();
	            return file;
	        } catch (IOException io) {
	                io.printStackTrace();
	                if (fos != null) {
	                        try {
	                                fos.close();
	                        } catch (IOException e) {
	                                e.printStackTrace();
	                        }
	                }
	        }
	        return null;
		}

		@Override
		protected void onPostExecute(File file) {
			Log.i(TAG, "onPostExecute() called");
			super.onPostExecute(file);
			
			// Runs on the UI thread once the download returns. It hides the panel whether or not a
			// file came back.
			mProgressSection.setVisibility(View.GONE);
			
			Log.d("UCM-STATS", "video download: " + mDurationMillis + " ms, size: " + mSize);
			
			// The downloaded file replaces the streamed URI in the same player view, so the
			// listeners set earlier still apply.
			if (file != null) {
				mVideoView.setVideoPath(file.getAbsolutePath());
				mVideoView.start();
			} else {
				showDialog(R.string.could_not_download_video);
				finish();
			}
		}

		@Override
		protected void onProgressUpdate(VideoDownloadProgress... values) {
			if (values == null || values.length == 0) {
				return;
			}
			long now = System.currentTimeMillis();
			// mLastProgressUpdate starts at zero, so the first event always passes this check.
			// After that, events arriving within 200 ms of the last draw are dropped, not queued.
			if (now > mLastProgressUpdate + 200) { // update progress at most every 200ms
				int bytesRead = values[0].bytesRead;
				int totalBytes = values[0].totalBytes;
				if (totalBytes > 0) {
					// The ratio is computed in thousandths, so 512,000 of 2,048,000 bytes gives
					// 250. The long cast stops the product from overflowing int once 2,147,484 or
					// more bytes have been read.
					mProgressBar.setProgress((int) ((long) bytesRead * 1000 / totalBytes));
					
					String bytesReadStr = DigitalLockerFormatter.formatFileSize(bytesRead);
					String totalBytesStr = DigitalLockerFormatter.formatFileSize(totalBytes);
					mProgressText.setText(getString(R.string.playback_downloading, bytesReadStr, totalBytesStr));
				}
				// Takes a fresh timestamp after drawing, so the time spent formatting counts
				// toward the 200 ms gap.
				mLastProgressUpdate = System.currentTimeMillis();
			}
		}		
	}
}
