/*
 * HTTP client base that, during construction, registers an https scheme on the given port in the
 * caller's scheme registry and installs basic-auth credentials for any host. With useTls false it
 * uses the default Apache SSL socket factory. With useTls true it uses
 * AbstractConnectionClient$TlsSniSocketFactory, built over an empty key store. Any exception
 * during setup escapes unwrapped through sneakyThrow, checked ones included. The connection
 * manager, parameters, network status, log and request helper go to DefaultHttpClientWrapper.
 */
package com.minonia.android.transport.http;

import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.util.Log;

import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.CertificateException;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.params.HttpParams;

public abstract class AbstractConnectionClient extends DefaultHttpClientWrapper {
    private final boolean useTls;
    private final Log log;

    /**
     * Creates a new implementation of DefaultHttpClient.
     *
     * @param credentials       the credentials to use for basic authentication
     * @param connectionManager the connection manager
     * @param networkStatus     the network status tracker
     * @param log               the logger
     * @param parameters        the http client parameters
     * @param schemeRegistry    the scheme registry
     * @param port              the port to use for https connections
     * @param requestHelper     request helper which helps to log the req/res
     */
    public AbstractConnectionClient(final Credentials credentials, final ClientConnectionManager connectionManager, final NetworkStatusProvider networkStatus, final Log log, final HttpParams parameters,
                                    final SchemeRegistry schemeRegistry, final int port, final HttpRequestHelper requestHelper, final boolean useTls) {
        super(connectionManager, parameters, networkStatus, log, requestHelper);

        SSLSocketFactory sf = null;

        try {
            // Final fields are assigned inside the try; the catch always throws, so the compiler
            // accepts them as definitely assigned.
            this.useTls = useTls;
            if (!useTls) {
                sf = SSLSocketFactory.getSocketFactory() ;

                // Registering under "https" replaces any scheme of that name already in the
                // registry.
                schemeRegistry.register(new Scheme("https", sf, port));
            }
            else {
                KeyStore trustStore = KeyStore.getInstance(KeyStore
                        .getDefaultType());
                try {
                    // Loading with a null stream creates an empty key store of the default type.
                    trustStore.load(null, null);
                } catch (IOException e) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("IO Exception TLS 1.2 Protocol ").append(e);
                } catch (CertificateException e) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Certificate Exception TLS 1.2 Protocol ").append(e);

                }
                // The factory's layered createSocket builds its sockets from
                // SSLCertificateSocketFactory, not from this key store.
                AbstractConnectionClient$TlsSniSocketFactory socketFactory = new AbstractConnectionClient$TlsSniSocketFactory(this, trustStore);
                schemeRegistry.register(new Scheme("https", socketFactory, port));
            }

            this.log = log;
            final CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            // AuthScope.ANY offers these credentials to every host, port and realm.
            credentialsProvider.setCredentials(AuthScope.ANY, credentials);
            this.setCredentialsProvider(credentialsProvider);

        } catch (final Exception ex) {
            // Rethrows the original exception unchanged, checked ones included, without declaring
            // them.
            throw AbstractConnectionClient.<RuntimeException>sneakyThrow(ex);
        }
    }

    @Override
    protected ConnectionReuseStrategy createConnectionReuseStrategy() {
        return super.createConnectionReuseStrategy();
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
