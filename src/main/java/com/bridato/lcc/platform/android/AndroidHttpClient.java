/*
 * Subclasses the Apache DefaultHttpClient to set up Android connections. The constructor settles
 * the User-Agent and sets a retry handler. createHttpParams and createClientConnectionManager
 * supply the protocol settings, timeouts and http/https schemes. registerInterceptors is a
 * separate call that adds logging of request and response headers when verbose logging is enabled.
 */
package com.bridato.lcc.platform.android;

import android.content.Context;
import android.net.SSLCertificateSocketFactory;
import android.os.Build;

import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.Log;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class AndroidHttpClient extends DefaultHttpClient {

    final Context context;

    private Configuration configuration;

    private String userAgent;

    Log log;

    public AndroidHttpClient(Context context, Configuration configuration, Log log) {
        this.context = context;
        this.configuration = configuration;
        this.log = log;

        // A configured "userAgent" is used as given. Otherwise the value is the optional prefix,
        // then "LCAS/2.4.42 ", then the device fingerprint, with no space after the prefix: a
        // prefix of "Foo" gives "FooLCAS/2.4.42 " plus the fingerprint.
        userAgent = this.configuration.getProperty("userAgent");
        if (userAgent == null) {
            StringBuilder sb = new StringBuilder();
            String app = this.configuration.getProperty("userAgentPrefix");
            if (app != null && app.length() > 0) {
                sb.append(app);
            }
            sb.append("LCAS");
            sb.append("/");
            sb.append("2.4.42");
            sb.append(" ");
            sb.append(Build.FINGERPRINT);
            userAgent = sb.toString();
        }
        log.verbose("AndroidHttpClient", "UserAgent: " + userAgent);

        // Retries a failed request once. The true flag allows a retry even if the request was
        // already sent.
        setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(1, true));
    }

    /**
     * Must be called explicitly. The constructor does not add these interceptors.
     */
    public final void registerInterceptors() {
        // Add a request interceptor.
        getHttpProcessor().addInterceptor(new HttpRequestInterceptor() {
                public void process( final HttpRequest request, final HttpContext context) {
                    // The level check comes first so that header text is built only when verbose
                    // output will actually be printed.
                    if (log.isLoggable(android.util.Log.VERBOSE)) {
                        StringBuilder req = new StringBuilder();
                        // Dumps the request line and each header, each ending in CRLF as in the
                        // wire format.
                        req.append(request.getRequestLine().toString()).append("\r\n");
                        for (Header h : request.getAllHeaders()) {
                            req.append(h.toString()).append("\r\n");
                        }
                        log.verbose("AndroidHttpClient", req.toString());
                    }
                }
            }, getHttpProcessor().getRequestInterceptorCount());

        // Add a response interceptor.
        getHttpProcessor().addInterceptor(new HttpResponseInterceptor() {
                public void process( final HttpResponse response, final HttpContext context) {
                    if (log.isLoggable(android.util.Log.VERBOSE)) {
                        StringBuilder req = new StringBuilder();
                        req.append(response.getStatusLine().toString()).append("\r\n");
                        for (Header h : response.getAllHeaders()) {
                            req.append(h.toString()).append("\r\n");
                        }
                        log.verbose("AndroidHttpClient", req.toString());
                    }
                }
            }, 0);

    }

    @Override
    public ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Plain HTTP uses port 80 by default.
        schemeRegistry.register(
            new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        // Builds the https socket factory with a 30-second handshake timeout. The null argument
        // means no SSL session cache.
        SSLSocketFactory factory = SSLCertificateSocketFactory.getHttpSocketFactory(
            30000, // Timeout in ms 
            null);

        schemeRegistry.register(new Scheme("https", factory, 443));

        // The thread-safe manager lets one client serve several threads. Calling getParams here
        // makes sure the params from createHttpParams are available.
        return new ThreadSafeClientConnManager(getParams(), schemeRegistry);
    }

    @Override
    public HttpParams createHttpParams() {
        final HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
        // Requests with a body send "Expect: 100-continue" and wait for the server before sending
        // the body.
        HttpProtocolParams.setUseExpectContinue(params, true);
        // Reads userAgent, so the constructor must set that field before the params are first
        // requested.
        HttpProtocolParams.setUserAgent(params, userAgent);

        // 60 seconds to connect and 60 seconds of socket read inactivity before a timeout, with an
        // 8192-byte socket buffer.
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 60000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        return params;
    }
}
