/*
 * Turns stored settings into a configured ConnectionClient. createConnectionClient builds HTTP
 * parameters: HTTP/1.1, a UTF-8 content charset, and one timeout for both connecting and reading.
 * It registers plain http on port 80, then gives ConnectionClient a new thread-safe connection
 * manager with the log, network status provider, request helper and debug flag. Nothing changes
 * after construction, so the method can be called repeatedly.
 */
package com.minonia.android.transport.http;

import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.util.Log;

import org.apache.http.HttpVersion;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Builds HTTP/1.1 clients over a thread-safe connection pool, with the given connect and socket
 * timeout; ConnectionClient adds https (with SNI) on port 443.
 */
public class ConnectionClientFactoryImpl implements ConnectionClientFactory {

    private final Log log;
    private final NetworkStatusProvider networkStatusProvider;
    private final HttpRequestHelper httpRequestHelper;
    private final boolean debugEnabled;
    /**
     * Used as both the connect timeout and the socket read timeout, in milliseconds. In HttpClient
     * parameters, 0 means no limit.
     */
    private final int timeoutMillis;

    public ConnectionClientFactoryImpl(Log log, NetworkStatusProvider networkStatusProvider, HttpRequestHelper httpRequestHelper,
            boolean debugEnabled, int timeoutMillis) {
        this.log = log;
        this.networkStatusProvider = networkStatusProvider;
        this.httpRequestHelper = httpRequestHelper;
        this.debugEnabled = debugEnabled;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * A new client on each call.
     */
    @Override
    public final ConnectionClient createConnectionClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
        HttpConnectionParams.setSoTimeout(params, timeoutMillis);
        SchemeRegistry registry = new SchemeRegistry();
        // Only plain http is registered here, on its default port.
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // Each client gets its own connection manager and pool, with empty username and password
        // credentials. The same params and registry are passed along, and 443 is the port given
        // for https.
        return new ConnectionClient(new UsernamePasswordCredentials("", ""), new ThreadSafeClientConnManager(params, registry),
                networkStatusProvider, log, params, registry, 443, httpRequestHelper, debugEnabled, true);
    }
}
