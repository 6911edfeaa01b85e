package com.minonia.cloudsdk.utils.transport.http;

import com.minonia.cloudsdk.utils.OfflineModeManager;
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
 * Builds the SDK's HTTP client: HTTP/1.1 over a thread-safe connection pool (https is added by
 * ConnectionClient), with the 30 s timeouts that HttpRequest uses too.
 */
public class ConnectionClientFactoryImpl implements ConnectionClientFactory {

    private static final int TIMEOUT = 30000;

    private final OfflineModeManager offlineModeManager;
    private final Log log;
    private final HttpRequestHelper httpRequestHelper;

    public ConnectionClientFactoryImpl(OfflineModeManager offlineModeManager, Log log,
            HttpRequestHelper httpRequestHelper) {
        this.offlineModeManager = offlineModeManager;
        this.log = log;
        this.httpRequestHelper = httpRequestHelper;
    }

    /**
     * A new client on each call.
     */
    public final ConnectionClient a() {
        final HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        final SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // The manager shares the registry, so the https scheme that ConnectionClient registers
        // reaches it.
        return new ConnectionClient(new UsernamePasswordCredentials("", ""),
                new ThreadSafeClientConnManager(params, registry), offlineModeManager, log, params,
                registry, 0, httpRequestHelper);
    }
}
