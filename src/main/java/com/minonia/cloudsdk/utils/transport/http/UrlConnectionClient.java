package com.minonia.cloudsdk.utils.transport.http;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit.client.Request;
import retrofit.client.Response;

/**
 * Retrofit's URL connection client with per-call timeouts, whose open connection can be cut from
 * another thread by cancel().
 */
public class UrlConnectionClient extends retrofit.client.UrlConnectionClient {

    private static final int DEFAULT_READ_TIMEOUT = 30000;
    private static final int DEFAULT_CONNECT_TIMEOUT = 15000;

    private int readTimeout = DEFAULT_READ_TIMEOUT;
    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private volatile HttpURLConnection connection;
    private volatile boolean cancelled;

    /**
     * Runs the request with the given timeouts, in milliseconds.
     */
    public final synchronized Response execute(Request request, int readTimeout, int connectTimeout)
            throws IOException {
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
        try {
            return execute(request);
        } finally {
            this.readTimeout = DEFAULT_READ_TIMEOUT;
            this.connectTimeout = DEFAULT_CONNECT_TIMEOUT;
        }
    }

    @Override
    protected HttpURLConnection openConnection(Request request) throws IOException {
        if (cancelled) {
            throw new IOException("cancelled");
        }
        final HttpURLConnection result = super.openConnection(request);
        result.setReadTimeout(readTimeout);
        result.setConnectTimeout(connectTimeout);
        connection = result;
        return result;
    }

    /**
     * Disconnects the connection in use; later requests on this client fail at once.
     */
    public final void cancel() {
        cancelled = true;
        final HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }
}
