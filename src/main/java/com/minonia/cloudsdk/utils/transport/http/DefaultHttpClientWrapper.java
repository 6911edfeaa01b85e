/*
 * Extends the Apache DefaultHttpClient so that each request it sends updates a shared offline-mode
 * flag and can notify a request helper of the response. Both execute methods loop in the same way.
 * A response clears offline mode and ends the loop. An IOException sets offline mode and
 * propagates. An OutOfMemoryError sleeps nine seconds and tries again, for up to three attempts.
 * executeWithRetry calls the parent's execute and notifies the helper only when asked to.
 * executePost always notifies the helper and goes through the overridable execute.
 */
package com.minonia.cloudsdk.utils.transport.http;

import android.os.SystemClock;

import com.minonia.cloudsdk.utils.OfflineModeManager;
import com.minonia.util.Log;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public abstract class DefaultHttpClientWrapper extends DefaultHttpClient implements HttpClient {

    private final Log log;
    private final OfflineModeManager offlineModeManager;
    private final HttpRequestHelper requestHelper;

    public DefaultHttpClientWrapper(final ClientConnectionManager connManager, final HttpParams params,
            final OfflineModeManager offlineModeManager, final Log log, final HttpRequestHelper requestHelper) {
        super(connManager,params);
        this.offlineModeManager = offlineModeManager;
        this.log = log;
        this.requestHelper = requestHelper;
    }

    /**
     * Retries only on OutOfMemoryError: at most 3 attempts, 9 seconds apart, and null is returned
     * if all three fail. A response sets offline mode to false; an IOException sets it to true and
     * is rethrown at once, with no retry.
     */
    final HttpResponse executeWithRetry(final HttpHost target, final org.apache.http.HttpRequest request, boolean sil)
            throws IOException {
    	int count = 0;
    	int MAX_NUMBER_OF_SPLITS_RETRIES = 3;

        HttpResponse response = null;
        // retries only after running out of memory
        while (count < MAX_NUMBER_OF_SPLITS_RETRIES) {
            try {
                response = super.execute(target, request);

                if (sil) {
                    requestHelper.onHttpResult(request, response);
                }

                offlineModeManager.setOfflineMode(false);
                break;
            } catch (final OutOfMemoryError e) {
                // After the third OutOfMemoryError the loop ends with response still null, so
                // callers must treat a null return as a failed request.
                SystemClock.sleep(9000);
                count++;
            } catch (final IOException ioe) {
            	offlineModeManager.setOfflineMode(true);
                throw ioe;
            }
        }

        return response;
    }

    public final HttpResponse executePost(HttpHost target, HttpPost request) throws IOException {
        return executePostWithRetry(target, request, true);
    }

    private HttpResponse executePostWithRetry(final HttpHost target, final HttpPost request, boolean sil)
            throws IOException {
        int count = 0;
        int MAX_NUMBER_OF_SPLITS_RETRIES = 3;
        HttpResponse response = null;
        while (count < MAX_NUMBER_OF_SPLITS_RETRIES) {
            try {
                // Unlike executeWithRetry, this calls execute rather than super.execute, so any
                // subclass override of execute is used here.
                response = execute(target, request);

                // The helper sees every POST response before offline mode is cleared, with no flag
                // to turn it off.
                requestHelper.onHttpResult(request, response);

                offlineModeManager.setOfflineMode(false);
                break;
            } catch (final OutOfMemoryError e) {
                SystemClock.sleep(9000);
                count++;
            } catch (final IOException ioe) {
            	offlineModeManager.setOfflineMode(true);
            	throw ioe;
            }
        }
        return response;
    }


}
