package com.minonia.android.transport.http;

import android.os.SystemClock;

import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.util.Log;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * DefaultHttpClient that records connectivity on each request and retries after OutOfMemoryError.
 */
public abstract class DefaultHttpClientWrapper extends DefaultHttpClient
		implements HttpClient {

	private static final int RETRY_LIMIT = 3;
	private final NetworkStatusProvider networkStatus;
	private final Log log;
	private final HttpRequestHelper requestHelper;

	/**
	 * Instantiates a new DefaultHttpClientWrapper.
	 *
	 * @param connectionManager
	 * 		the connection manager
	 * @param parameters
	 * 		the http client parameters
	 * @param networkStatus
	 * 		the network status tracker
	 * @param log
	 * 		the logger
	 * @param requestHelper
	 * 		request helper which helps to log the req/res
	 */
	public DefaultHttpClientWrapper(
			final ClientConnectionManager connectionManager,
			final HttpParams parameters,
			final NetworkStatusProvider networkStatus, final Log log,
			final HttpRequestHelper requestHelper) {
		super(connectionManager, parameters);
		this.networkStatus = networkStatus;
		this.log = log;
		this.requestHelper = requestHelper;

	}

	/**
	 * Execute.
	 *
	 * @param target
	 * 		the target
	 * @param request
	 * 		the request
	 *
	 * @return the http response
	 */
	public final HttpResponse execute3(final HttpHost target,
									   final org.apache.http.HttpRequest request) throws IOException {
		return executeWithRetry(target, request, true);
	}

	/**
	 * Execute with retry.
	 *
	 * @param target
	 * 		the target
	 * @param request
	 * 		the request
	 * @param withResponseLogging
	 * 		log the response
	 *
	 * @return the http response
	 */
	final HttpResponse executeWithRetry(final HttpHost target,
										final org.apache.http.HttpRequest request,
										final boolean withResponseLogging) throws IOException {
		// Only OutOfMemoryError is retried. Each retry runs gc and waits 9 s, so three failures
		// take about 27 s before null is returned.
		for (int i = 0; i < RETRY_LIMIT; i++) {
			try {
				final HttpResponse response = super.execute(target, request);
				if (withResponseLogging) {
					requestHelper.logResponse(request, response);
				}
				// Any response counts as connected, including error status codes.
				networkStatus.setConnected(true);
				return response;
			} catch (IOException ioe) {
				networkStatus.setConnected(false);
				// An IOException is not retried. Connectivity is marked down and the exception
				// propagates unchecked.
				throw DefaultHttpClientWrapper.<RuntimeException>sneakyThrow(ioe);
			} catch (final OutOfMemoryError oome) {
				oome.printStackTrace();
				System.gc();
				SystemClock.sleep(9000);
			}
		}
		// Reached only after three OutOfMemoryErrors in a row.
		return null;
	}

	/**
	 * Post.
	 *
	 * @param target
	 * 		the target
	 * @param postRequest
	 * 		the post request
	 *
	 * @return the http response
	 */
	public final HttpResponse post(HttpHost target, HttpPost postRequest) {
		return postWithRetry(target, postRequest, true);
	}

	/**
	 * Execute request with retry.
	 *
	 * @param target
	 * 		the target
	 * @param request
	 * 		the request
	 * @param withResponseLogging
	 * 		log the response
	 *
	 * @return the http response
	 */
	private HttpResponse postWithRetry(HttpHost target, HttpPost request,
									   boolean withResponseLogging) {
		for (int i = 0; i < RETRY_LIMIT; i++) {
			try {
				// Goes through this client's execute, so subclasses' overrides apply.
				HttpResponse response = this.execute(target, request);
				requestHelper.logResponse(request, response);
				networkStatus.setConnected(true);
				return response;
			} catch (IOException ioe) {
				networkStatus.setConnected(false);
				throw DefaultHttpClientWrapper.<RuntimeException>sneakyThrow(ioe);
			} catch (final OutOfMemoryError oome) {
				oome.printStackTrace();
				System.gc();
				SystemClock.sleep(9000);
			}
		}
		return null;
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
