/*
 * Fetches image bytes over HTTP as the network step of a loader chain, keeping the raw bytes and
 * the decoded bitmap in the fields inherited from ImageLoaderTask, which then hands them to caches
 * and listeners. Any failure is logged and leaves bitmap null, which the base class treats as the
 * signal to start the next loader in the chain. The response's content length is kept for the
 * debug stats and for cache sizing.
 */
package com.att.android.digitallocker.async;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.att.android.digitallocker.utils.BitmapOptimizer;
import com.att.android.digitallocker.utils.HttpClientFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/** This plugin to the ImageRetrievalManager is responsible for actually getting the image content from the network */
public class ImageDownloaderTask extends ImageLoaderTask
{

	private final static String TAG = "DigitalLocker.ImageDownloaderTask";

	public ImageDownloaderTask(String fileId, String imageUrl, ImageRetrievalManager.DownloadListener listener,
			ImageCache parentCache, ImageDownloaderTaskQueue taskQueue)
	{		
		super(fileId, imageUrl, listener, parentCache, taskQueue);
	}

	@Override
	protected void loadImage()
	{
		Log.d(TAG, "loading image from UCM");

		HttpGet httpGet = null;
		try
		{
			URI uri = new URI(mUrl);

			HttpClient httpClient = HttpClientFactory.getHttpClientForImageDownload();

			httpGet = new HttpGet(uri);
			HttpResponse response = httpClient.execute(httpGet);
			int responseCode = response.getStatusLine().getStatusCode();
			// A non-200 status returns before anything is read, so bytes and bitmap stay null.
			if (responseCode != HttpStatus.SC_OK)
			{
				Log.w(TAG, "Error " + responseCode + " while retrieving bitmap from " + mUrl);
				httpGet.abort();
				return;
			}

			HttpEntity resEntity = response.getEntity();
			if (resEntity != null)
			{
				// The entity reports a negative length when it is unknown; readBytes copes with
				// that when sizing its buffer.
				mContentLength = resEntity.getContentLength();
				InputStream content = null;
				try
				{
					content = resEntity.getContent();
					bytes = readBytes(content);
				}
				finally
				{
					if (content != null)
					{
						content.close();
					}
					// Closing the stream and consuming the entity in finally releases the
					// connection even when reading throws.
					resEntity.consumeContent();
				}
			}
			if(bytes != null)
			{
				BitmapFactory.Options options = BitmapOptimizer.getDLBitmapOptions();
				// decodeByteArray returns null for data it cannot decode, so bytes can be set
				// while bitmap stays null.
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			}
		}
		catch (URISyntaxException e)
		{
			Log.w(TAG, "invalid url: " + mUrl);
			e.printStackTrace();
		}
		catch (IOException e)
		{
			if (httpGet != null)
			{
				httpGet.abort();
			}
			Log.w(TAG, "i/o error while retrieving bitmap from " + mUrl, e);
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			if (httpGet != null)
			{
				httpGet.abort();
			}
			Log.w(TAG, "incorrect URL: " + mUrl);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			if (httpGet != null)
			{
				httpGet.abort();
			}
			Log.w(TAG, "error while retrieving bitmap from " + mUrl, e);
			e.printStackTrace();
		}
		catch (java.lang.OutOfMemoryError e)
		{
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch; a large
			// image then simply leaves bitmap null.
			Log.w(TAG, "out of memory while retrieving bitmap from " + mUrl, e);
			e.printStackTrace();
		}
	}

	private byte[] readBytes(InputStream in) throws IOException
	{
		// Starts at the reported length when it is between 1 and 8192, otherwise 8192; e.g. length
		// 3000 gives 3000, while -1 or 50000 give 8192 and the stream grows as needed.
		int initialCapacity = (mContentLength > 0 && mContentLength <= 8192) ? (int) mContentLength : 8192;
		ByteArrayOutputStream rawData = new ByteArrayOutputStream(initialCapacity);
		byte[] buffer = new byte[8192];
		int bytesRead = 0;

		// Fill the buffer until the stream has no more data
		in = new BufferedInputStream(in, 8192);

		// read returns -1 at end of stream, which ends the loop.
		while ((bytesRead = in.read(buffer, 0, buffer.length)) > 0)
		{
			rawData.write(buffer, 0, bytesRead);
		}
		return rawData.toByteArray();
	}
}
