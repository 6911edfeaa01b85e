/*
 * Sends GET, POST, PUT and DELETE requests through one send method that applies caller headers,
 * optional Basic credentials and a streamed body, then reads the status and headers. The returned
 * response keeps its connection until release is called. The latest connection sits in a volatile
 * field so cancel can disconnect it from another thread; a new send replaces it, so cancel reaches
 * only the most recent request.
 */
package com.vallevel.httpclient;

import android.util.Base64;

import com.vallevel.tools.IoUtils;
import com.vallevel.tools.IoUtils.IStreamCopyListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IHttpClient over HttpURLConnection; redirects are left to the caller.
 */
public class BHttpClient implements IHttpClient {

    private String username;
    private String password;
    private boolean basicAuthentication;
    private volatile HttpURLConnection connection;

    public void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public void setBasicAuthentication(boolean basicAuthentication) {
        this.basicAuthentication = basicAuthentication;
    }

    public IHttpResponse get(String url, Map<String, String> headers) throws IOException {
        return send("GET", url, headers, null, -1, null);
    }

    public IHttpResponse post(String url, Map<String, String> headers, InputStream body, long size,
            IStreamCopyListener listener) throws IOException {
        return send("POST", url, headers, body, size, listener);
    }

    public IHttpResponse put(String url, Map<String, String> headers, InputStream body, long size,
            IStreamCopyListener listener) throws IOException {
        return send("PUT", url, headers, body, size, listener);
    }

    public IHttpResponse delete(String url, Map<String, String> headers) throws IOException {
        return send("DELETE", url, headers, null, -1, null);
    }

    public void cancel() {
        // Copied to a local so a concurrent release nulling the field between the check and the
        // call cannot cause a NullPointerException.
        HttpURLConnection current = connection;
        if (current != null)
            current.disconnect();
    }

    private IHttpResponse send(String method, String url, Map<String, String> headers, InputStream body, long size,
            IStreamCopyListener listener) throws IOException {
        final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        connection = conn;
        conn.setRequestMethod(method);
        // Redirects are not followed, so a 3xx status and its Location header reach the caller.
        conn.setInstanceFollowRedirects(false);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet())
                conn.setRequestProperty(header.getKey(), header.getValue());
        }
        // Set after the caller's headers, so it overrides any Authorization header given; a null
        // password becomes empty, so username u is encoded as "u:", and NO_WRAP keeps the value on
        // one line.
        if (basicAuthentication && username != null) {
            String credentials = username + ":" + (password == null ? "" : password);
            conn.setRequestProperty("Authorization",
                    "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
        }
        if (body != null) {
            conn.setDoOutput(true);
            // A known size sends a Content-Length and streams without buffering; otherwise chunked
            // transfer with the default chunk size.
            if (size >= 0)
                conn.setFixedLengthStreamingMode((int) size);
            else
                conn.setChunkedStreamingMode(0);
            OutputStream out = conn.getOutputStream();
            try {
                IoUtils.copy(body, out, size, listener);
            } finally {
                out.close();
            }
        }
        // Blocks until the status line arrives, sending the request first if no body already did.
        final int status = conn.getResponseCode();
        final Map<String, String> responseHeaders = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            // The null key holds the status line; only the first value of a repeated header is
            // kept.
            if (header.getKey() != null && !header.getValue().isEmpty())
                responseHeaders.put(header.getKey(), header.getValue().get(0));
        }
        return new IHttpResponse() {
            public int getStatusCode() {
                return status;
            }

            public InputStream getContent() throws IOException {
                // Statuses of 400 and up are read from getErrorStream because getInputStream
                // throws for them; getErrorStream may return null.
                return status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            }

            public void release() {
                conn.disconnect();
                // Clears the field only if no newer send replaced it, so cancel still reaches the
                // newer request.
                if (connection == conn)
                    connection = null;
            }

            public Map<String, String> getHeaders() {
                return responseHeaders;
            }
        };
    }
}
