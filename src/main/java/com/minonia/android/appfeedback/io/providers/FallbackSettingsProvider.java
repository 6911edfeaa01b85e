/*
 * Supplies Settings by downloading JSON from a URL on every call and, when that yields nothing,
 * parsing a bundled input stream instead. Both the download and the fallback go through
 * parseSettings, which turns any read or parse failure into null. getSettings therefore returns
 * null only when neither source produces valid settings. A null URL skips the network step
 * entirely.
 */
package com.minonia.android.appfeedback.io.providers;

import android.content.Context;

import com.minonia.android.appfeedback.Utils;
import com.minonia.android.appfeedback.containers.Settings;
import com.minonia.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class FallbackSettingsProvider implements SettingsProvider {
    static final String TAG = FallbackSettingsProvider.class.getSimpleName();
    
    final Context context;
    final Log log;
    final String url;
    final int timeout;
    final InputStream inputStream;
    private Settings fallback;
    
    public FallbackSettingsProvider(final Context context, final Log log, InputStream inputStream, final String url, final int timeout) {
        this.context = context;
        this.log = log;
        this.inputStream = inputStream;
        this.url = url;
        this.timeout = timeout;
    }

    @Override
    public final Settings getSettings() {
        
        Settings settings = downloadSettings();
        // The fallback stream can be read to its end only once, so its settings are kept for
        // later calls (each start of the feedback engine loads the settings again).
        if (settings == null && fallback == null) {
            fallback = parseSettings(this.inputStream);
        }
        // A successful download wins for this call but does not replace the cached fallback.
        return (settings == null) ? fallback : settings;
    }
    
    private Settings downloadSettings() {
        Settings response = null;
        if (this.url != null) {
            HttpClient httpClient = null;
            try {
                final HttpParams httpParameters = new BasicHttpParams();
                // timeout is read and passed on as milliseconds.
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
                // Only the connect timeout is set; these parameters put no timeout on reading the
                // response.
                httpClient = new DefaultHttpClient(httpParameters);
                HttpGet request = new HttpGet(this.url);
                HttpResponse httpResponse;
                httpResponse = httpClient.execute(request);
                final HttpEntity httpEntity = httpResponse.getEntity();
                final InputStream inputStream = httpEntity.getContent();
                response = parseSettings(inputStream);
                inputStream.close();
                new StringBuilder("Successfully downloaded settings from ").append(this.url);
                
            } catch (Exception e) {
                // Network or I/O failures leave response null. A parse failure has already come
                // back as null from parseSettings.
                new StringBuilder("Failed to downloaded settings from ").append(this.url);
            } finally {
                if (httpClient != null) {
                    // Shutting down the connection manager in finally releases connections whether
                    // the request succeeded or failed.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }
        return response;
    }

    
    /**
     * Reads the whole stream into memory, decodes it with the platform default charset and builds
     * Settings. Any exception, including a missing events array, yields null. The stream is not
     * closed here.
     */
    private Settings parseSettings(InputStream inputStream) {
        Settings rating = null;
        try {
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            Utils.copyStream(inputStream, outputStream);
            final JSONObject jsonObject = new JSONObject(new String(outputStream.toByteArray()));
            rating = new Settings(jsonObject);
        } catch (Exception ignored) {
        }
        
        return rating;
    }
}
