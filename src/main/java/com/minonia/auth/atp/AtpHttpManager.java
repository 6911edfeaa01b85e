/*
 * An HttpManager that rewrites each request and then passes it to a delegate manager. Every method
 * first applies the optional https-to-http override from the extras, then merges the headers. The
 * merge adds the client platform and identifier from the config provider, any append params from
 * the extras, and the configured header unless one with that key is already present. POST methods
 * also append the extras' header params to the request parameters. The extras object is handed on
 * to the delegate after the merge may have added to it.
 */
package com.minonia.auth.atp;

import com.bridato.lcc.platform.HttpCallback;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;
import com.minonia.auth.AuthenticationConfigurationProvider;
import com.minonia.util.Log;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

public class AtpHttpManager implements HttpManager {

    private final HttpManager delegate;
    private final Log log;
    private final AuthenticationConfigurationProvider configProvider;

    public AtpHttpManager(Log log, HttpManager httpManager,
            AuthenticationConfigurationProvider configProvider) {
        this.log = log;
        delegate = httpManager;
        this.configProvider = configProvider;
    }

    @Override
    public final HttpOperation post(boolean flag, KeyValuePair[] params, String url,
            KeyValuePair[] headers, String firstValue, String secondValue, Object extras,
            HttpCallback callback) {
        url = applyHttpOverride(extras, url);
        // Only the POST methods call this, so the extras' header params reach the parameter array
        // of POST requests only.
        params = addAdditionalParams(extras, params);
        headers = mergeAdditionalParams(extras, headers);
        return delegate.post(flag, params, url, headers, firstValue, secondValue, extras,
                callback);
    }

    @Override
    public final HttpOperation post(boolean flag, InputStream stream, int length, String bodyType,
            KeyValuePair[] params, String url, KeyValuePair[] headers, String firstValue,
            String secondValue, Object extras, HttpCallback callback) {
        url = applyHttpOverride(extras, url);
        params = addAdditionalParams(extras, params);
        headers = mergeAdditionalParams(extras, headers);
        return delegate.post(flag, stream, length, bodyType, params, url, headers,
                firstValue, secondValue, extras, callback);
    }

    @Override
    public final HttpOperation post(boolean flag, byte[] body, String bodyType,
            KeyValuePair[] params, String url, KeyValuePair[] headers,
            String firstValue, String secondValue, Object extras, HttpCallback callback) {
        url = applyHttpOverride(extras, url);
        params = addAdditionalParams(extras, params);
        headers = mergeAdditionalParams(extras, headers);
        return delegate.post(flag, body, bodyType, params, url, headers, firstValue,
                secondValue, extras, callback);
    }

    @Override
    public final HttpOperation put(boolean flag, KeyValuePair[] params, String url,
            KeyValuePair[] headers, String firstValue, String secondValue, Object extras,
            HttpCallback callback) {
        // PUT leaves the params untouched; only the URL and the headers are rewritten.
        url = applyHttpOverride(extras, url);
        headers = mergeAdditionalParams(extras, headers);
        return delegate.put(flag, params, url, headers, firstValue, secondValue, extras,
                callback);
    }

    @Override
    public final HttpOperation put(boolean flag, InputStream stream, int length, String bodyType,
            KeyValuePair[] params, String url, KeyValuePair[] headers, String firstValue,
            String secondValue, Object extras, HttpCallback callback) {
        url = applyHttpOverride(extras, url);
        headers = mergeAdditionalParams(extras, headers);
        return delegate.put(flag, stream, length, bodyType, params, url, headers,
                firstValue, secondValue, extras, callback);
    }

    @Override
    public final HttpOperation put(boolean flag, byte[] body, String bodyType,
            KeyValuePair[] params, String url, KeyValuePair[] headers,
            String firstValue, String secondValue, Object extras, HttpCallback callback) {
        url = applyHttpOverride(extras, url);
        headers = mergeAdditionalParams(extras, headers);
        return delegate.put(flag, body, bodyType, params, url, headers, firstValue,
                secondValue, extras, callback);
    }

    @Override
    public final HttpOperation get(boolean flag, KeyValuePair[] params, String url,
            KeyValuePair[] headers, String firstValue, String secondValue, Object extras,
            HttpCallback callback) {
        url = applyHttpOverride(extras, url);
        headers = mergeAdditionalParams(extras, headers);
        return delegate.get(flag, params, url, headers, firstValue, secondValue, extras,
                callback);
    }

    @Override
    public final HttpOperation delete(boolean flag, KeyValuePair[] params, String url,
            KeyValuePair[] headers, String firstValue, String secondValue, Object extras,
            HttpCallback callback) {
        url = applyHttpOverride(extras, url);
        headers = mergeAdditionalParams(extras, headers);
        return delegate.delete(flag, params, url, headers, firstValue, secondValue, extras,
                callback);
    }

    @Override
    public final HttpOperation head(boolean flag, KeyValuePair[] params, String url,
            KeyValuePair[] headers, String firstValue, String secondValue, Object extras,
            HttpCallback callback) {
        url = applyHttpOverride(extras, url);
        headers = mergeAdditionalParams(extras, headers);
        return delegate.head(flag, params, url, headers, firstValue, secondValue, extras,
                callback);
    }

    /**
     * Adds the extras' header params after the existing params. Returns the original array when
     * extras are absent, of another type, or hold no header params. A null keyValuePair is
     * treated as empty.
     */
    private static KeyValuePair[] addAdditionalParams(Object o, KeyValuePair[] keyValuePair) {
        if (o != null && o instanceof AtpAdditionalHttpParams) {
            AtpAdditionalHttpParams additionalHttpParams = (AtpAdditionalHttpParams) o;
            if (additionalHttpParams.getHeaderParams().size() > 0) {
                Vector<KeyValuePair> vect = new Vector<>();
                KeyValuePair[] typedArray = keyValuePair != null ? keyValuePair : new KeyValuePair[0];
                int length = typedArray.length;
                for (int i = 0; i < length; i++) {
                    vect.add(typedArray[i]);
                }
                vect.addAll(additionalHttpParams.getHeaderParams());
                if (vect.size() > 0) {
                    KeyValuePair[] destinationArray = new KeyValuePair[vect.size()];
                    vect.copyInto(destinationArray);
                    return destinationArray;
                }
                return keyValuePair;
            }
        }
        return keyValuePair;
    }

    /**
     * Returns a new header array when the extras resolve to an AtpAdditionalHttpParams, and
     * otherwise the caller's array unchanged. Example: with null extras, platform "web" and a null
     * identifier, a fresh params object gets X-Client-Platform. The result is then the caller's
     * headers, then X-Client-Platform, then the configured header. Extras of another type, or null
     * extras with both client values null, get nothing added, not even the configured header.
     */
    private KeyValuePair[] mergeAdditionalParams(Object o, KeyValuePair[] keyValuePair) {
        // A fresh params object is made only when the extras are null and at least one client
        // value is set. Otherwise the caller's extras are used as they are.
        Object additionalParams = ((configProvider.getClientPlatform() == null)
                && (configProvider.getClientIdentifier() == null)) || (o != null) ? o :
                new AtpAdditionalHttpParams();
        // Adds to the caller's own extras object, so one reused across requests gathers another
        // copy of each client pair on every request.
        if (configProvider.getClientPlatform() != null
                && additionalParams instanceof AtpAdditionalHttpParams) {
            ((AtpAdditionalHttpParams) additionalParams)
                .addAppendParam("X-Client-Platform", configProvider.getClientPlatform());
        }
        if (configProvider.getClientIdentifier() != null
                && additionalParams instanceof AtpAdditionalHttpParams) {
            ((AtpAdditionalHttpParams) additionalParams)
                .addAppendParam("X-Client-Identifier", configProvider.getClientIdentifier());
        }
        if (additionalParams != null && additionalParams instanceof AtpAdditionalHttpParams) {
            AtpAdditionalHttpParams params = (AtpAdditionalHttpParams) additionalParams;
            boolean found = false;
            Vector<KeyValuePair> vect = new Vector<>();
            // Null caller headers are treated as empty.
            if (keyValuePair != null) {
                vect.addAll(Arrays.asList(keyValuePair));
            }
            if (params.getAppendParams().size() > 0) {
                for (KeyValuePair appendParam : params.getAppendParams()) {
                    Object[] logArgs = new Object[2];
                    logArgs[0] = appendParam.getKey();
                    logArgs[1] = appendParam.getValue();
                    vect.add(appendParam);
                }
            }
            // The configured header is only added when no pair already carries its key
            for (KeyValuePair pair : vect) {
                // Keys are compared with String.equals, which is case-sensitive. A header whose
                // key differs only in case does not count, so the configured header is added as
                // well.
                if (configProvider.getHeaderKey().equals(pair.getKey())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Added last, after the caller's headers and the append params.
                vect.add(new KeyValuePair(configProvider.getHeaderKey(),
                        configProvider.getHeaderValue()));
            }
            if (vect.size() > 0) {
                KeyValuePair[] typedArray = new KeyValuePair[vect.size()];
                vect.copyInto(typedArray);
                return typedArray;
            }
        }
        return keyValuePair;
    }

    private String applyHttpOverride(Object o, String url) {
        if (o != null && url != null && o instanceof AtpAdditionalHttpParams
                && ((AtpAdditionalHttpParams) o).isUseHttp()) {
            Object[] logArgs = new Object[1];
            logArgs[0] = url;
            if (url != null) {
                url = url.replace("https://", "http://");
            }
            logArgs = new Object[1];
            logArgs[0] = url;
            return url;
        }
        return url;
    }
}
