/*
 * Base activity for screens that fetch a video over HTTP and then play it. downloadAndPlay shows
 * the progress views and starts a VideoDownloadTask. The task streams the response into one file
 * on external storage, publishes throttled progress to the bar and text, and on completion hands
 * the file to mVideoView. Pressing back or pausing cancels the task and stops mProxy, and pausing
 * also finishes the activity. Subclasses supply mVideoView, mCursor and the playback flags that
 * onPostExecute reads.
 */
package com.att.android.digitallocker.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.bsca.cursor.MusicCursor;
import com.att.android.digitallocker.utils.DigitalLockerFormatter;
import com.att.android.digitallocker.utils.HttpClientFactory;
import com.att.android.digitallocker.utils.ProgressiveDownloadProxy;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public abstract class BasePreviewActivity extends Activity {
    /**
     * When true, saveFile publishes a progress object after every chunk it writes, and
     * onProgressUpdate then drops updates that come closer than 200 ms apart.
     */
    public static final boolean USE_ON_PROGRESS_UPDATE = true;
    /**
     * With this set to true the task downloads through the HttpClient path, and the URLConnection
     * path in downloadFile runs only when it is false.
     */
    protected static final boolean USE_HTTP_CLIENT = true;
    protected static final boolean DOWNLOAD_FIRST = false;
    private static final String TAG = "DigitalLocker.BasePreviewActivity";
    protected DigitalLockerApplication mApplication;
    protected VideoDownloadTask mDownloadTask;
    protected ProgressDialog mProgressDialog;
    protected ImageView mImageView;
    protected MusicCursor mCursor;
    protected boolean isLastItem = false;
    protected boolean mPlaySingleMusicItem;
    protected boolean isDownloadedFile = false;
    protected boolean mDownloading = false;
    protected ProgressiveDownloadProxy mProxy;
    protected VideoView mVideoView;
    private View mProgressSection;
    private ProgressBar mProgressBar;
    private TextView mProgressText;

    /**
     * An overload, not the framework callback: it sets the layout only when it is called, for
     * example from a subclass's own onCreate(Bundle), and it must run before downloadAndPlay looks
     * up views.
     */
    protected void onCreate(Bundle savedInstanceState, int layout) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
    }

    protected void downloadAndPlay(String downloadUrl) {
        // The progress views are looked up before the task starts because the task's UI-thread
        // callbacks write to these fields.
        mProgressSection = findViewById(R.id.progressSection);
        mProgressSection.setVisibility(View.VISIBLE);

        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mProgressText = (TextView) findViewById(R.id.progressTextView);
        mDownloadTask = new VideoDownloadTask();
        mDownloadTask.execute(downloadUrl);
    }

    @Override
    public void onBackPressed() {
        if (mDownloadTask != null) {
            // Cancelling with interruption makes isCancelled() return true, which saveFile checks
            // after each chunk so that it stops writing and returns null.
            mDownloadTask.cancel(true);
        }
        if (mProxy != null) {
            mProxy.stopProxy();
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        // Any pause ends the preview: the download is cancelled, the proxy is stopped and the
        // activity is finished, so playback does not resume on return.
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
        }
        if (mProxy != null) {
            mProxy.stopProxy();
        }
        super.onPause();
        finish();
    }

    /**
     * doInBackground runs on a worker thread, while onPreExecute, onProgressUpdate and
     * onPostExecute run on the UI thread. mSize and mDurationMillis are written by the worker and
     * read in onPostExecute for the stats log.
     */
    private class VideoDownloadTask extends
            AsyncTask<String, VideoDownloadProgress, File> {
        private long mLastProgressUpdate;
        private long mSize;
        private long mDurationMillis;

        @Override
        protected File doInBackground(String... params) {
            String url = params[0];
            Log.d(TAG, "downloading " + url);
            File result = null;
            // Wall-clock time is taken around the whole download and logged together with the size
            // after completion.
            final long time1 = System.currentTimeMillis();
            if (USE_HTTP_CLIENT) {
                result = downloadFileWithHC(url);
            } else {
                result = downloadFile(url);
            }
            final long time2 = System.currentTimeMillis();
            mDurationMillis = time2 - time1;
            return result;
        }

        protected File downloadFile(String sourceUrl) {
            File file = null;
            try {
                URL url = new URL(sourceUrl);

                /** Opening a connection to given URL **/
                URLConnection connection = (HttpURLConnection) url
                        .openConnection();
                HttpURLConnection http = (HttpURLConnection) connection;
                http.setRequestMethod("GET");
                http.setDoOutput(true);

                /** Connecting to url **/
                connection.connect();

                String contentLength = connection.getHeaderField("Content-Length");
                // mSize stays -1 when the header is missing or not numeric, so saveFile reports a
                // non-positive total and the progress text is not updated.
                mSize = -1;
                try {
                    mSize = Long.parseLong(contentLength);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                InputStream inputStream = connection.getInputStream();

                file = saveFile(mSize, inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return file;
        }

        protected File downloadFileWithHC(String fileURL) {
            HttpGet getRequest = new HttpGet(fileURL);
            File file = null;
            HttpClient httpClient = HttpClientFactory
                    .getHttpClientForUpload();
            try {
                HttpResponse response = httpClient.execute(getRequest);
                final int statusCode = response.getStatusLine().getStatusCode();
                // Any status other than 200 aborts the request and yields null, which makes
                // onPostExecute finish the activity.
                if (statusCode != HttpStatus.SC_OK) {
                    getRequest.abort();
                    file = null;
                } else {
                    // getContentLength returns a negative value when the length is unknown.
                    mSize = response.getEntity().getContentLength();
                    InputStream inputStream = response.getEntity().getContent();
                    file = saveFile(mSize, inputStream);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            return file;
        }

        protected File saveFile(long size, InputStream inputStream) {
            FileOutputStream fileOutput = null;
            try {
                // Every download writes the same file name, so a new download replaces the
                // previous video.
                File f = new File(Environment.getExternalStorageDirectory(),
                        "Video.mp4");
                f.createNewFile();
                fileOutput = new FileOutputStream(f);
                byte[] buffer = new byte[1024];
                int totalBytesRead = 0;
                int bytesRead = 0;
                // read returns -1 at end of stream, and a result of 0 would also end the loop.
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    totalBytesRead += bytesRead;
                    // Cancellation is checked after a chunk is read and before it is written; the
                    // partial file is closed and null is returned.
                    if (isCancelled()) {
                        fileOutput.close();
                        return null;
                    }
                    fileOutput.write(buffer, 0, bytesRead);
                    if (USE_ON_PROGRESS_UPDATE) {
                        VideoDownloadProgress progress = new VideoDownloadProgress();
                        progress.bytesRead = totalBytesRead;
                        // totalBytes is the int cast of the reported size, so an unknown size of
                        // -1 arrives as -1.
                        progress.totalBytes = (int) size;
                        publishProgress(progress);
                    }
                }
                fileOutput.close();
                return f;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Both streams are closed here on every exit, including the early return on cancel
                // and the IOException path.
                closeQuietly(fileOutput);
                closeQuietly(inputStream);
            }
        }

        /**
         * Closes c when it is not null and logs a close failure instead of rethrowing it, so one
         * failing stream does not stop the other from closing.
         */
        private void closeQuietly(Closeable c) {
            if (c == null) {
                return;
            }
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // The bar may be null when the task was started without the progress views being
            // looked up.
            if (mProgressBar != null) {
                mProgressBar.setProgress(0);
            }
        }

        @Override
        protected void onPostExecute(File result) {
            Log.i(TAG, "onPostExecute() called");
            super.onPostExecute(result);
            // The progress section is hidden on both outcomes, before the code decides whether to
            // play or to finish.
            mProgressSection.setVisibility(View.GONE);
            Log.d("UCM-STATS", "download: " + this.mDurationMillis + " ms, size: "
                    + this.mSize);
            if (result != null) {
                mDownloading = false;
                // In playlist mode the cursor moves past the item just downloaded, or isLastItem
                // is set when the cursor already sits on the last row; a single-item preview
                // leaves both unchanged.
                if (!mPlaySingleMusicItem) {
                    if (!mCursor.isLast()) {
                        mCursor.moveToNext();
                    } else if (mCursor.isLast()) {
                        isLastItem = true;
                    }
                    isDownloadedFile = true;
                }

                // Playback starts from the local file path only once the whole file is on disk.
                mVideoView.setVideoPath(result.getAbsolutePath());
                mVideoView.start();
            } else {
                Log.i(TAG, "could not download the file");
                finish();
            }
        }

        @Override
        protected void onProgressUpdate(VideoDownloadProgress... values) {
            if (values == null || values.length == 0) {
                return;
            }
            final long time = System.currentTimeMillis();
            // Throttle: with the last update at t=1000 ms, calls up to t=1200 are dropped and the
            // first call after that repaints.
            if (time <= mLastProgressUpdate + 200) {
                return;
            }
            int bytesRead = values[0].bytesRead;
            int totalBytes = values[0].totalBytes;
            if (totalBytes > 0) {
                // Progress is given in thousandths of the total: 262144 of 1048576 bytes gives
                // floor(0.25 × 1000) = 250.
                mProgressBar.setProgress((int) Math
                        .floor(((double) bytesRead / totalBytes) * 1000));
                String bytesReadText = DigitalLockerFormatter
                        .formatFileSize(bytesRead);
                String totalBytesText = DigitalLockerFormatter
                        .formatFileSize(totalBytes);
                mProgressText.setText(getString(R.string.playback_downloading,
                        bytesReadText, totalBytesText));
            }
            // The timestamp is refreshed even when the total is unknown, so the throttle still
            // applies.
            mLastProgressUpdate = System.currentTimeMillis();
        }
    }

    /**
     * Carries counts from publishProgress on the worker thread to the UI thread; the int fields
     * limit the counts to about 2 GB.
     */
    private class VideoDownloadProgress {
        int bytesRead;
        int totalBytes;
    }
}
