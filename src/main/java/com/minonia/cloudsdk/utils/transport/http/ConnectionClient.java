package com.minonia.cloudsdk.utils.transport.http;

import com.minonia.cloudsdk.utils.OfflineModeManager;
import com.minonia.util.Log;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.params.HttpParams;

/**
 * The SDK HTTP client.
 */
public class ConnectionClient extends DefaultHttpClientWrapper {

    /**
     * The constructor.
     * @param credentials credentials to be used for requests to protected resources.
     * @param connManager the connection manager instance.
     * @param offlineModeManager informed of the outcome of each request.
     * @param params will be set for the client.
     * @param registry the scheme registry; an https scheme on port 443 is registered to it.
     * @param retry not used.
     * @param httpRequestHelper may be notified of responses.
     */
    public ConnectionClient(final Credentials credentials, final ClientConnectionManager connManager,
            final OfflineModeManager offlineModeManager, final Log log, final HttpParams params,
            final SchemeRegistry registry, final int retry, final HttpRequestHelper httpRequestHelper) {
        super(connManager, params, offlineModeManager, log, httpRequestHelper);
        final SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();
        // Registers https on port 443 with the platform default SSL socket factory; registering by
        // the same name replaces any earlier https scheme in the shared registry.
        registry.register(new Scheme("https", sslFactory, 443));

        final BasicCredentialsProvider credentialsprovider = new BasicCredentialsProvider();
        // AuthScope.ANY offers these credentials to every host, port and realm that sends a
        // challenge.
        credentialsprovider.setCredentials(AuthScope.ANY, credentials);
        setCredentialsProvider(credentialsprovider);

    }

    /**
     * Keeps the DefaultHttpClient reuse strategy unchanged.
     */
    @Override
    protected ConnectionReuseStrategy createConnectionReuseStrategy()  {
        return super.createConnectionReuseStrategy();
    }
}
