/*
 * Turns each HttpManager call into an Apache HttpClient request sent through AndroidHttpClient,
 * and wraps it in an Operation. The public methods decide where params go: into the query for GET,
 * DELETE, HEAD and the body-carrying POST and PUT, and into a form body for POST and PUT without
 * one. start adds the caller's headers, Accept, and the configured authorization and gzip headers,
 * then either starts a thread or leaves run to the caller. Operation.run reports status, headers
 * and body to the HttpCallback, then releases the entity.
 */
package com.bridato.lcc.platform.android;

import android.content.Context;

import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.HttpCallback;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.HttpOperation;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;

/**
 * HttpManager over AndroidHttpClient. The configuration gives "sendAuthorizationHeader",
 * "authorizationHttpHeaderName" and "authorizationHttpHeaderValue" (whose {token} takes the
 * request's token), "useGZIP" and "disableCookies".
 */
public class AndroidHttpManager implements HttpManager {

    private final Configuration configuration;
    private final Log log;
    /**
     * Built from the same configuration and log, and shared by every operation this manager
     * creates.
     */
    private final AndroidHttpClient httpClient;

    public AndroidHttpManager(Context context, Configuration configuration, Platform platform) {
        this.configuration = configuration;
        this.log = platform.getLog();
        this.httpClient = new AndroidHttpClient(context, configuration, log);
        httpClient.registerInterceptors();
        // Only the exact string "true" counts; a missing property or any other value leaves the
        // cookie store as the client set it.
        if ("true".equals(configuration.getProperty("disableCookies"))) {
            httpClient.setCookieStore(null);
        }
    }

    public final AndroidHttpClient getHttpClient() {
        return httpClient;
    }

    @Override
    public final HttpOperation post(boolean async, KeyValuePair[] params, String url, KeyValuePair[] headers,
            String mediaType, String token, Object extras, HttpCallback callback) {
        // Without a body, the params become a form body rather than a query, and the URL is used
        // unchanged.
        return start(async, formBody(new HttpPost(url), params), headers, mediaType, token, extras, callback);
    }

    @Override
    public final HttpOperation post(boolean async, InputStream body, int length, String bodyType, KeyValuePair[] params,
            String url, KeyValuePair[] headers, String mediaType, String token, Object extras, HttpCallback callback) {
        // With a body, the params move to the query string. The entity reads length bytes from
        // body and takes bodyType as its type, or mediaType when bodyType is null.
        return start(async, streamBody(new HttpPost(withQuery(url, params)), body, length, bodyType, mediaType),
                headers, mediaType, token, extras, callback);
    }

    @Override
    public final HttpOperation post(boolean async, byte[] body, String bodyType, KeyValuePair[] params, String url,
            KeyValuePair[] headers, String mediaType, String token, Object extras, HttpCallback callback) {
        return start(async, bytesBody(new HttpPost(withQuery(url, params)), body, bodyType, mediaType),
                headers, mediaType, token, extras, callback);
    }

    @Override
    public final HttpOperation put(boolean async, KeyValuePair[] params, String url, KeyValuePair[] headers,
            String mediaType, String token, Object extras, HttpCallback callback) {
        return start(async, formBody(new HttpPut(url), params), headers, mediaType, token, extras, callback);
    }

    @Override
    public final HttpOperation put(boolean async, InputStream body, int length, String bodyType, KeyValuePair[] params,
            String url, KeyValuePair[] headers, String mediaType, String token, Object extras, HttpCallback callback) {
        return start(async, streamBody(new HttpPut(withQuery(url, params)), body, length, bodyType, mediaType),
                headers, mediaType, token, extras, callback);
    }

    @Override
    public final HttpOperation put(boolean async, byte[] body, String bodyType, KeyValuePair[] params, String url,
            KeyValuePair[] headers, String mediaType, String token, Object extras, HttpCallback callback) {
        return start(async, bytesBody(new HttpPut(withQuery(url, params)), body, bodyType, mediaType),
                headers, mediaType, token, extras, callback);
    }

    @Override
    public final HttpOperation get(boolean async, KeyValuePair[] params, String url, KeyValuePair[] headers,
            String mediaType, String token, Object extras, HttpCallback callback) {
        return start(async, new HttpGet(withQuery(url, params)), headers, mediaType, token, extras, callback);
    }

    @Override
    public final HttpOperation delete(boolean async, KeyValuePair[] params, String url, KeyValuePair[] headers,
            String mediaType, String token, Object extras, HttpCallback callback) {
        return start(async, new HttpDelete(withQuery(url, params)), headers, mediaType, token, extras, callback);
    }

    @Override
    public final HttpOperation head(boolean async, KeyValuePair[] params, String url, KeyValuePair[] headers,
            String mediaType, String token, Object extras, HttpCallback callback) {
        return start(async, new HttpHead(withQuery(url, params)), headers, mediaType, token, extras, callback);
    }

    /**
     * Joins pairs with '&', form-encoding each name and value as UTF-8. A null pair or null value
     * is skipped, so {a="x y", b=null, c="1"} gives "a=x+y&c=1". A null array or one with only
     * null values gives an empty string.
     */
    static String encode(KeyValuePair[] params) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; params != null && i < params.length; i++) {
            if (params[i] == null || params[i].getValue() == null) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(AndroidEncoder.formEncode(params[i].getKey())).append('=')
                    .append(AndroidEncoder.formEncode(params[i].getValue()));
        }
        return sb.toString();
    }

    static String withQuery(String url, KeyValuePair[] params) {
        String query = encode(params);
        if (query.length() == 0) return url;
        // Uses '?' when the URL has none yet and '&' otherwise. With q="a b", "api/items" becomes
        // "api/items?q=a+b" and "api/items?x=1" becomes "api/items?x=1&q=a+b".
        return url + (url.indexOf('?') < 0 ? '?' : '&') + query;
    }

    private static HttpRequestBase formBody(HttpEntityEnclosingRequestBase request, KeyValuePair[] params) {
        String form = encode(params);
        // When every param is skipped, no entity is set, so the request carries no body and no
        // form content type.
        if (form.length() > 0) {
            request.setEntity(entity(new ByteArrayEntity(AndroidEncoder.utf8(form)), "application/x-www-form-urlencoded"));
        }
        return request;
    }

    private static HttpRequestBase streamBody(HttpEntityEnclosingRequestBase request, InputStream body, int length,
            String bodyType, String mediaType) {
        request.setEntity(entity(new InputStreamEntity(body, length), bodyType != null ? bodyType : mediaType));
        return request;
    }

    private static HttpRequestBase bytesBody(HttpEntityEnclosingRequestBase request, byte[] body, String bodyType,
            String mediaType) {
        request.setEntity(entity(new ByteArrayEntity(body), bodyType != null ? bodyType : mediaType));
        return request;
    }

    /**
     * A null type leaves the entity without a Content-Type.
     */
    private static HttpEntity entity(org.apache.http.entity.AbstractHttpEntity entity, String type) {
        if (type != null) entity.setContentType(type);
        return entity;
    }

    private HttpOperation start(boolean async, HttpRequestBase request, KeyValuePair[] headers,
            String mediaType, String token, Object extras, HttpCallback callback) {
        // The caller's headers go first, so an Accept or authorization header they supply wins
        // over the ones added below.
        for (int i = 0; headers != null && i < headers.length; i++) {
            request.addHeader(headers[i].getKey(), headers[i].getValue());
        }
        if (mediaType != null && !request.containsHeader("Accept")) {
            request.addHeader("Accept", mediaType);
        }
        String authName = configuration.getProperty("authorizationHttpHeaderName");
        String authValue = configuration.getProperty("authorizationHttpHeaderValue");
        // The authorization header requires a token, sendAuthorizationHeader set to "true", both a
        // configured name and value, and no header of that name from the caller. "{token}" in the
        // value is replaced by the token, so "Bearer {token}" with token "abc" sends "Bearer abc".
        if (token != null && "true".equals(configuration.getProperty("sendAuthorizationHeader"))
                && authName != null && authValue != null && !request.containsHeader(authName)) {
            request.addHeader(authName, authValue.replace("{token}", token));
        }
        // This only requests gzip. run unwraps any answer marked with Content-Encoding gzip,
        // whether it was requested here or not.
        if ("true".equals(configuration.getProperty("useGZIP"))) {
            request.addHeader("Accept-Encoding", "gzip");
        }
        Operation operation = new Operation(request, extras, callback);
        // With async set, a new thread runs the operation. The caller gets the operation back
        // either way, and a later run on it does nothing because of the started flag.
        if (async) {
            new Thread(operation, "AndroidHttpManager").start();
        }
        return operation;
    }

    /**
     * Runs once; a second run does nothing.
     */
    private final class Operation implements HttpOperation {

        private final HttpRequestBase request;
        private final Object extras;
        private final HttpCallback callback;
        /**
         * Guarded by this object's lock, so of two concurrent run calls only one sends the
         * request.
         */
        private boolean started;
        /**
         * Volatile so that run's checks see a cancel made from another thread.
         */
        private volatile boolean cancelled;

        Operation(HttpRequestBase request, Object extras, HttpCallback callback) {
            this.request = request;
            this.extras = extras;
            this.callback = callback;
        }

        @Override
        public void run() {
            synchronized (this) {
                if (started) return;
                started = true;
            }
            HttpResponse response;
            try {
                // If cancelled before sending, this IOException is caught below and, since
                // cancelled is set, reported to no one.
                if (cancelled) throw new IOException("cancelled");
                response = httpClient.execute(request);
            } catch (Throwable t) {
                // Failures from execute, including those caused by cancel's abort, reach onError
                // only when not cancelled. run then returns with no response to release.
                if (!cancelled) callback.onError(t, extras);
                return;
            }
            HttpEntity entity = response.getEntity();
            try {
                Header[] all = response.getAllHeaders();
                KeyValuePair[] headers = new KeyValuePair[all.length];
                for (int i = 0; i < all.length; i++) {
                    headers[i] = new KeyValuePair(all[i].getName(), all[i].getValue());
                }
                // A response without an entity, such as an answer to HEAD, gives the callback a
                // null body.
                InputStream body = entity != null ? entity.getContent() : null;
                Header encoding = response.getFirstHeader("Content-Encoding");
                // Only a gzip Content-Encoding is unwrapped, matched without regard to case. The
                // GZIPInputStream constructor reads the gzip header, so a bad header ends in
                // onError rather than onResponse.
                if (body != null && encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
                    body = new GZIPInputStream(body);
                }
                // onResponse receives every status, 4xx and 5xx included, and the callback decides
                // what counts as an error.
                if (!cancelled) callback.onResponse(response.getStatusLine().getStatusCode(), headers, body, extras);
            } catch (IOException e) {
                if (!cancelled) callback.onError(e, extras);
            } finally {
                try {
                    // Runs after the callback returns. It reads and closes whatever is left of the
                    // entity so the connection can be reused, and a null entity is accepted.
                    EntityUtils.consume(entity);
                } catch (IOException e) {
                    log.warning("AndroidHttpManager", "connection not released: " + e.getMessage());
                    // When the rest of the entity cannot be read, the request is aborted so its
                    // connection is dropped rather than reused.
                    request.abort();
                }
            }
        }

        @Override
        public void cancel() {
            // The flag is set before the abort, so the failure the abort causes in a running
            // execute or body read goes unreported.
            cancelled = true;
            request.abort();
        }
    }
}
