/*
 * Wraps another HttpManager and rewrites each request before forwarding it to that manager. Every
 * verb passes the URL through downgradeUrl and the params array through withClientHeaders, which
 * merges in client platform, client identifier and User-Agent entries. The post variants also
 * append secondary params to the headers through addAdditionalParams. The additionalData object
 * drives all of this: only an AtpAdditionalHttpParams instance carries extra entries and the https
 * switch, and a non-null object of any other type leaves the request as given. The constructor may
 * also raise the socket timeout of the wrapped client, which then has to be an AndroidHttpManager.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import com.bridato.lcc.platform.HttpCallback;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.android.AndroidHttpManager;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.util.Log;

import org.apache.http.params.HttpParams;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

public class AtpHttpManager implements HttpManager {

    protected final Log log;
    protected final ApiConfigManager configManager;
    /**
     * Receives every rewritten request; getAndroidHttpManager casts it to AndroidHttpManager.
     */
    protected final HttpManager delegate;
    /**
     * Supplies the platform, identifier and User-Agent values that withClientHeaders reads on
     * every request.
     */
    protected final Client client;

    public AtpHttpManager(HttpManager delegate, ApiConfigManager configManager, Log log, Client client) {
        this.delegate = delegate;
        this.configManager = configManager;
        this.log = log;
        // The configured value is in seconds. A value of 0 or below keeps the client's default
        // timeout, while 30 becomes an SO_TIMEOUT of 30000 ms on the wrapped client's shared
        // params, so it applies to every request through that client.
        int socketTimeout = configManager.getSncTimeFlag();

        if (socketTimeout > 0) {
            // The cast happens here, so a delegate that is not an AndroidHttpManager throws
            // ClassCastException whenever the configured timeout is positive.
            HttpParams httpParams = getAndroidHttpManager().getHttpClient().getParams();
            socketTimeout *= 1000;
            httpParams.setIntParameter(org.apache.http.params.CoreConnectionPNames.SO_TIMEOUT, socketTimeout);
            new StringBuilder("change default timeout customTimeout ").append(socketTimeout);
        }
        this.client = client;
    }

    /**
     * Throws ClassCastException if this manager was built around any other HttpManager type.
     */
    public final AndroidHttpManager getAndroidHttpManager() {
        return (AndroidHttpManager) delegate;
    }

    @Override
    public final HttpOperation post(boolean async, KeyValuePair[] headers, String url, KeyValuePair[] params, String input,
            String charset, Object additionalData, HttpCallback callback) {
        // Only the post variants merge secondary params into the headers; put, get, delete and
        // head forward the caller's headers as given.
        KeyValuePair[] newHeaders = addAdditionalParams(additionalData, headers);
        url = downgradeUrl(additionalData, url);
        // The array built by withClientHeaders goes in the params position, and the merged headers
        // go in the headers position.
        return delegate.post(async, newHeaders, url, withClientHeaders(additionalData, params), input, charset,
                additionalData, callback);
    }

    @Override
    public final HttpOperation post(boolean async, InputStream input, int inputLength, String contentType,
            KeyValuePair[] headers, String url, KeyValuePair[] params, String charset, String encoding,
            Object additionalData, HttpCallback callback) {
        // The order of these two steps does not matter, because neither helper changes
        // additionalData or the caller's arrays.
        url = downgradeUrl(additionalData, url);
        KeyValuePair[] newHeaders = addAdditionalParams(additionalData, headers);
        return delegate.post(async, input, inputLength, contentType, newHeaders, url, withClientHeaders(
                additionalData, params), charset, encoding, additionalData, callback);
    }

    @Override
    public final HttpOperation post(boolean async, byte[] input, String contentType, KeyValuePair[] headers, String url,
            KeyValuePair[] params, String charset, String encoding, Object additionalData, HttpCallback callback) {
        url = downgradeUrl(additionalData, url);
        KeyValuePair[] newHeaders = addAdditionalParams(additionalData, headers);
        return delegate.post(async, input, contentType, newHeaders, url, withClientHeaders(additionalData, params),
                charset, encoding, additionalData, callback);
    }

    @Override
    public final HttpOperation put(boolean async, KeyValuePair[] headers, String url, KeyValuePair[] params, String input,
            String charset, Object additionalData, HttpCallback callback) {
        url = downgradeUrl(additionalData, url);
        // Headers are forwarded untouched here; only the params slot receives the client entries.
        return delegate.put(async, headers, url, withClientHeaders(additionalData, params), input, charset,
                additionalData, callback);
    }

    @Override
    public final HttpOperation put(boolean async, InputStream input, int inputLength, String contentType,
            KeyValuePair[] headers, String url, KeyValuePair[] params, String charset, String encoding,
            Object additionalData, HttpCallback callback) {
        url = downgradeUrl(additionalData, url);
        return delegate.put(async, input, inputLength, contentType, headers, url,
                withClientHeaders(additionalData, params), charset, encoding, additionalData, callback);
    }

    @Override
    public final HttpOperation put(boolean async, byte[] input, String contentType, KeyValuePair[] headers, String url,
            KeyValuePair[] params, String charset, String encoding, Object additionalData, HttpCallback callback) {
        url = downgradeUrl(additionalData, url);
        return delegate.put(async, input, contentType, headers, url, withClientHeaders(additionalData, params),
                charset, encoding, additionalData, callback);
    }

    @Override
    public final HttpOperation get(boolean async, KeyValuePair[] headers, String url, KeyValuePair[] params, String input,
            String charset, Object additionalData, HttpCallback callback) {
        url = downgradeUrl(additionalData, url);
        return delegate.get(async, headers, url, withClientHeaders(additionalData, params), input,
                charset, additionalData, callback);
    }

    @Override
    public final HttpOperation delete(boolean async, KeyValuePair[] headers, String url, KeyValuePair[] params,
            String input, String charset, Object additionalData, HttpCallback callback) {
        url = downgradeUrl(additionalData, url);
        return delegate.delete(async, headers, url, withClientHeaders(additionalData, params), input,
                charset, additionalData, callback);
    }

    @Override
    public final HttpOperation head(boolean async, KeyValuePair[] headers, String url, KeyValuePair[] params, String input,
            String encoding, Object additionalData, HttpCallback callback) {
        url = downgradeUrl(additionalData, url);
        return delegate.head(async, headers, url, withClientHeaders(additionalData, params), input,
                encoding, additionalData, callback);
    }

    /**
     * Returns the caller's array itself unless additionalData is an AtpAdditionalHttpParams with
     * secondary params. In that case it builds a new array with the caller's headers first and the
     * secondary params after, keeping duplicates. For example, headers [A] with secondary [B, C]
     * give [A, B, C], and the input array is left unmodified.
     */
    private static KeyValuePair[] addAdditionalParams(Object additionalData, KeyValuePair[] headers) {
        if (additionalData != null && additionalData instanceof AtpAdditionalHttpParams) {
            AtpAdditionalHttpParams params = (AtpAdditionalHttpParams) additionalData;
            if (!params.getSecondaryParams().isEmpty()) {
                final Vector<KeyValuePair> newHeaders = new Vector<KeyValuePair>();
                // A null header array is treated as empty, because iterating a null array throws
                // NullPointerException.
                for (KeyValuePair header : headers != null ? headers : new KeyValuePair[0]) {
                    newHeaders.add(header);
                }
                newHeaders.addAll(params.getSecondaryParams());
                if (!newHeaders.isEmpty()) {
                    headers = new KeyValuePair[newHeaders.size()];
                    newHeaders.copyInto(headers);
                }
            }
        }
        return headers;
    }

    /**
     * Merges the given array with the entries of an AtpAdditionalHttpParams and makes sure the
     * result has a User-Agent entry. When additionalData is null but the client has a platform or
     * identifier, a fresh AtpAdditionalHttpParams is created only inside this method, so the
     * additionalData forwarded by the caller stays null. When both client values are null and
     * additionalData is null, or additionalData has another type, the array is returned unchanged.
     * The method is protected, so subclasses can replace this merge.
     */
    protected KeyValuePair[] withClientHeaders(Object additionalData, KeyValuePair[] headers) {
        final String platform = client.getPlatform();
        final String clientId = client.getIdentifier();
        if ((platform != null || clientId != null) && additionalData == null) {
            // initialize additional params object to send client container specific data.
            additionalData = new AtpAdditionalHttpParams();
        }
        if (platform != null && additionalData instanceof AtpAdditionalHttpParams) {
            ((AtpAdditionalHttpParams) additionalData).addParam("X-Client-Platform", platform);
        }
        if (clientId != null && additionalData instanceof AtpAdditionalHttpParams) {
            ((AtpAdditionalHttpParams) additionalData).addParam("X-Client-Identifier", clientId);
        }
        if (additionalData != null && additionalData instanceof AtpAdditionalHttpParams) {
            AtpAdditionalHttpParams params = (AtpAdditionalHttpParams) additionalData;
            final Vector<KeyValuePair> newHeaders = new Vector<KeyValuePair>();
            // A null input counts as empty, so the result then holds only the params entries and
            // the User-Agent.
            if (headers != null) {
                newHeaders.addAll(Arrays.asList(headers));
            }
            if (!params.getParams().isEmpty()) {
                for (KeyValuePair param : params.getParams()) {
                    String header = param.getKey();
                    String value = param.getValue();
                    newHeaders.add(param);
                }
            }

            // The match is exact and case-sensitive on the key, so an entry keyed "user-agent"
            // does not stop the client's User-Agent from being appended at the end.
            boolean hasAgentHeader = false;
            for (KeyValuePair header : newHeaders) {
                if ("User-Agent".equals(header.getKey())) {
                    hasAgentHeader = true;
                    break;
                }
            }
            if (!hasAgentHeader) {
                newHeaders.add(new KeyValuePair("User-Agent", client.getUserAgent()));
            }

            if (!newHeaders.isEmpty()) {
                headers = new KeyValuePair[newHeaders.size()];
                newHeaders.copyInto(headers);
            }
        }
        return headers;
    }

    // Switches the url from http to https when the request params ask for it.
    private String downgradeUrl(Object additionalData, String url) {
        if (additionalData != null && url != null && additionalData instanceof AtpAdditionalHttpParams) {
            AtpAdditionalHttpParams secureParams = (AtpAdditionalHttpParams) additionalData;
            if (!secureParams.isEnabled()) {
                return url;
            }
            String netProtocol = "https://";
            (new Object[1])[0] = url;
            url = (url != null && url.startsWith("http://")) ? netProtocol + url.substring("http://".length()) : url;
            (new Object[1])[0] = url;
        }
        return url;
    }
}
