package com.minonia.android.transport.http;

import android.text.TextUtils;

import com.minonia.android.auth.AuthenticationHelper;
import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.android.transport.TransportException;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;

/**
 * Builds GET, DELETE and POST requests from HttpRequestData, adds the auth, client configuration
 * and gzip headers, and runs them through the connection client with retries. When trackRequests
 * is set, in-flight requests are listed so GET and HEAD ones can be aborted.
 */
public class HttpRequest {
    private final Log log;
    private final ConnectionClient connectionClient;
    private final NetworkStatusProvider networkStatusProvider;

    /**
     * Client configuration
     */
    private final ClientConfiguration clientConfiguration;

    /** Helper to interact with authentication */
    private final AuthenticationHelper authenticationHelper;
    private final boolean gzipDisabled;

    /** Simple cache that holds current account and its token */
    private final KeyValuePair cachedToken;

    /**
     * Indicates if a reset is pending
     */
    private boolean resetPending = false;

    /**
     * Represents the default HTTPS port.
     */
    private final int defaultHttpsPort;

    /**
     * Timeout in milliseconds for data from socket.
     */
    private final int socketTimeoutMillis;

    /**
     * Delay in milliseconds before retrying a failed request.
     */
    private final int retryDelayMillis;

    /**
     * Maximum retires in case of IOException
     */
    private final int maxRetries;

    /**
     * Array of HTTP request currently performed.
     */
    private final ArrayList<HttpRequestBase> activeRequests = new ArrayList<>();

    /**
     * Whether executed requests are tracked so that they can be aborted.
     */
    private final boolean trackRequests;

    /**
     * In case of post requests we use this to check if we really need to add an header to the request
     */
    private final String skipHeaderName;

    public HttpRequest(Log log,
                       ConnectionClient connectionClient,
                       NetworkStatusProvider networkStatusProvider,
                       ClientConfiguration clientConfiguration,
                       AuthenticationHelper authenticationHelper,
                       boolean trackRequests,
                       boolean gzipDisabled,
                       int defaultHttpsPort,
                       int socketTimeoutMillis,
                       int retryDelayMillis,
                       int maxRetries,
                       String skipHeaderName) {
        this.log = log;
        this.connectionClient = connectionClient;
        this.networkStatusProvider = networkStatusProvider;
        this.clientConfiguration = clientConfiguration;
        this.authenticationHelper = authenticationHelper;
        this.gzipDisabled = gzipDisabled;
        this.trackRequests = trackRequests;
        this.cachedToken = new KeyValuePair();
        // Fixed values; the corresponding parameters are ignored
        this.defaultHttpsPort = 443;
        this.socketTimeoutMillis = 30000;
        this.retryDelayMillis = 1000;
        this.maxRetries = 7;
        this.skipHeaderName = skipHeaderName;
    }

    /**
     * Strips connection string from default (443) port that was appended to this url.
     *
     * @param url (url to process)
     * @return (String with removed connection string from default port)
     */
    private static String stripDefaultPort(String url) {
        String port = ":443";
        if (url.indexOf("%" + "3A443") != -1) {
            url = url.replaceFirst("%3A443", ":443");
        }
        String urlTmp = url;
        if (url.indexOf(port) != -1) {
            urlTmp = url.replaceFirst(port + "(?!\\d)", "");
        }
        // The stripped form is kept only if something was removed and a ":" (the scheme separator)
        // is still left. For example, "host:443/a" would become "host/a" with no ":", so the input
        // is returned unchanged.
        return urlTmp != url && urlTmp.indexOf(":") != -1 ? urlTmp : url;
    }

    /**
     * Translate uri into HttpHost.
     *
     * @param uri (URI to translate)
     * @return (host on success or null on failure)
     */
    private HttpHost toHttpHost(URI uri) {
        final int port = uri.getPort();
        HttpHost httpHost = null;
        if (!TextUtils.isEmpty(uri.getHost())) {
            // URI.getPort returns -1 when the URL names no port, which is always the case after
            // stripDefaultPort removed ":443".
            if (-1 == port) {
                // An http URL without a port gets an HttpHost with no explicit port. An https URL
                // gets defaultHttpsPort. Any other scheme without a port yields null, which
                // callers turn into err_conn.
                if (uri.getScheme().equalsIgnoreCase("http")) {
                    httpHost = new HttpHost(uri.getHost());
                } else if (uri.getScheme().equalsIgnoreCase("https")) {
                    httpHost = new HttpHost(uri.getHost(), this.defaultHttpsPort, "https");
                }
            } else {
                httpHost = new HttpHost(uri.getHost(), port, uri.getScheme());
            }
        }
        return httpHost;
    }

    /**
     * Gets the data from specific url (HttpReqMethod GET).
     *
     * @param httpRequestData Request data
     * @return HttpResponseData
     */
    public final HttpResponseData get(final HttpRequestData httpRequestData) throws TransportException {
        String queryUrl = httpRequestData.getUrl();
        // A null or empty URL is rejected before any parsing.
        if (queryUrl == null || queryUrl.length() == 0) {
            throw new TransportException("err_filenotfound");
        }
        // Check query part presence inside httpRequestData url and append it if necessary
        if (httpRequestData.getEncodedQuery() != null && httpRequestData.getEncodedQuery().length() > 0) {
            // getEncodedQuery sorts the parameter list by key before encoding it, so query order
            // does not follow insertion order.
            queryUrl += ("?" + httpRequestData.getEncodedQuery());
        }
        if (queryUrl != null) {
            // Literal spaces must be escaped before new URI, which rejects them with
            // URISyntaxException.
            queryUrl = queryUrl.replace(" ", "%20");
        }
        // The port is stripped before parsing so that toHttpHost sees port -1 and chooses the
        // default.
        queryUrl = stripDefaultPort(queryUrl);

        URI uri = null;
        try {
            uri = new URI(queryUrl);
        } catch (URISyntaxException e) {
            // Translate to our own exception hierarchy
            throw new TransportException("err_url", e.getMessage(), e);
        }

        // The request line carries only the path and query; the host travels separately as
        // HttpHost. getPath is decoded, so a "%20" written above comes back as a space, and
        // encodeSpaces restores it.
        final HttpGet httpGet = new HttpGet(encodeSpaces(uri.getPath() + ((uri.getRawQuery() != null) ? "?" + uri.getRawQuery() : "")));
        // Add headers
        applyGetHeaders(httpGet, httpRequestData);

        // Need to reset?
        if (resetPending) {
            resetPending = false;
        }

        HttpHost httpHost = toHttpHost(uri);
        HttpResponse httpResponse = null;

        if (httpHost != null) {
            // Socket read timeout for this request only: 30000 ms.
            httpGet.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, this.socketTimeoutMillis);
            // An explicit account name on the request data switches executeWithRetry into
            // enforceAccount mode.
            httpResponse = executeWithRetry(connectionClient, httpHost, httpGet, httpRequestData.hasAccountName());
        }

        // A null response means one of these: no usable host, the request was aborted, the network
        // went offline after the last attempt, or the back-off sleep was interrupted.
        if (httpResponse == null) {
            throw new TransportException("err_conn");
        }

        HttpResponseData ret = new HttpResponseData();
        ret.setRequest(httpGet);
        ret.setStatusCode(httpResponse.getStatusLine().getStatusCode());
        ret.setReasonPhrase(httpResponse.getStatusLine().getReasonPhrase());
        copyHeaders(httpResponse, ret);
        // We try to check if response is gzipped, if not we get normal data stream
        try {
            // Only a "gzip" Content-Encoding is unwrapped; any other encoding is handed on as
            // received. The caller owns the stream and should close it with closeResponseData.
            if (isGzipEncoded(httpResponse)) {
                GZIPInputStream dataStream = new GZIPInputStream(httpResponse.getEntity().getContent());
                ret.setDataStream(dataStream);
            } else if (httpResponse.getEntity() != null) {
                ret.setDataStream(httpResponse.getEntity().getContent());
            }
        } catch (IOException e) {
            discardEntity(httpResponse);
            throw new TransportException("err_conn", e.getMessage(), e);
        }
        return ret;
    }

    /**
     * Sends data to specific url (HttpReqMethod DELETE).
     *
     * @param httpRequestData Request data
     * @return HttpResponseData
     */
    public final HttpResponseData delete(HttpRequestData httpRequestData) throws TransportException {
        String deleteUrl = httpRequestData.getUrl();
        deleteUrl = stripDefaultPort(deleteUrl);
        URI uri = null;
        try {
            uri = new URI(deleteUrl);
        } catch (URISyntaxException e) {
            // Translate to our own exception hierarchy
            throw new TransportException("err_url", e.getMessage(), e);
        }

        // The query comes from getSortedQuery, not from the URL, and its values are not encoded.
        // getSortedQuery never returns null, so "?" is always appended. For example, parameters
        // b=2 and a=1 on "/x" give "/x?a=1&b=2&", and no parameters give "/x?".
        HttpDelete httpDelete = new HttpDelete(encodeSpaces(uri.getPath() + ((httpRequestData.getSortedQuery() != null ? "?" + httpRequestData.getSortedQuery() : ""))));
        applyDeleteHeaders(httpDelete, httpRequestData);

        // Need to reset?
        if (resetPending) {
            resetPending = false;
        }

        HttpHost httpHost = toHttpHost(uri);
        HttpResponse httpResponse = null;

        if (httpHost != null) {
            httpDelete.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, this.socketTimeoutMillis);
            httpResponse = executeWithRetry(connectionClient, httpHost, httpDelete, httpRequestData.hasAccountName());
        }
        if (httpResponse == null) {
            throw new TransportException("err_conn");
        }

        HttpResponseData ret = new HttpResponseData();
        ret.setRequest(httpDelete);
        ret.setStatusCode(httpResponse.getStatusLine().getStatusCode());
        ret.setReasonPhrase(httpResponse.getStatusLine().getReasonPhrase());
        try {
            if (isGzipEncoded(httpResponse)) {
                GZIPInputStream dataStream = new GZIPInputStream(httpResponse.getEntity().getContent());
                ret.setDataStream(dataStream);
            } else if (httpResponse.getEntity() != null) {
                ret.setDataStream(httpResponse.getEntity().getContent());
            }
        } catch (IOException e) {
            discardEntity(httpResponse);
            throw new TransportException("err_conn", e.getMessage(), e);
        }
        copyHeaders(httpResponse, ret);
        return ret;
    }

    /**
     * Sends data to specific url (HttpReqMethod POST).
     *
     * @param httpRequestData Request data
     * @return HttpResponseData HttpResponseData
     */
    public final HttpResponseData post(HttpRequestData httpRequestData) throws TransportException, UnsupportedEncodingException {
        // We need some preliminary knowledge about target Url
        String postUrl = httpRequestData.getUrl();
        postUrl = stripDefaultPort(postUrl);
        URI uri = null;
        try {
            uri = new URI(postUrl);
        } catch (URISyntaxException e) {
            // Translate to our own exception hierarchy
            throw new TransportException("err_url", e.getMessage(), e);
        }

        // getRawQuery keeps the query escapes as written; only spaces are escaped here.
        HttpPost httpPost = new HttpPost(encodeSpaces(uri.getPath() +
                ((uri.getRawQuery() != null) ? "?" + uri.getRawQuery() : "")));
        applyPostHeaders(httpPost, httpRequestData);

        // Need to reset?
        if (resetPending) {
            resetPending = false;
        }

        // An explicit body takes precedence; the parameters are then not sent in the body.
        StringEntity stringEntity = httpRequestData.entity;
        if (stringEntity == null) {
            // There's no entity provided, so we try using parameters instead
            addFormEntity(httpPost, httpRequestData);
        } else {
            httpPost.setEntity(stringEntity);
        }

        HttpHost httpHost = toHttpHost(uri);
        HttpResponse httpResponse = null;

        if (httpHost != null) {
            httpPost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, this.socketTimeoutMillis);
            httpResponse = executeWithRetry(connectionClient, httpHost, httpPost, httpRequestData.hasAccountName());
        }

        if (httpResponse == null) {
            throw new TransportException("err_conn");
        }

        HttpResponseData ret = new HttpResponseData();
        ret.setRequest(httpPost);
        ret.setStatusCode(httpResponse.getStatusLine().getStatusCode());
        ret.setReasonPhrase(httpResponse.getStatusLine().getReasonPhrase());
        try {
            if (isGzipEncoded(httpResponse)) {
                GZIPInputStream dataStream = new GZIPInputStream(httpResponse.getEntity().getContent());
                ret.setDataStream(dataStream);
            } else if (httpResponse.getEntity() != null) {
                ret.setDataStream(httpResponse.getEntity().getContent());
            }
        } catch (IOException e) {
            discardEntity(httpResponse);
            throw new TransportException("err_conn", e.getMessage(), e);
        }

        copyHeaders(httpResponse, ret);
        return ret;
    }

    /**
     * Parameters with a null key or null value are skipped. An empty list still sets an empty
     * UTF-8 form entity.
     */
    private static void addFormEntity(HttpPost httpPost, HttpRequestData httpRequestData) throws UnsupportedEncodingException {
        List<NameValuePair> listPairs = new ArrayList<>();
        for (HttpElement parameter : httpRequestData.getParameters()) {
            if (parameter != null && parameter.getKey() != null && parameter.getValue() != null) {
                String key = parameter.getKey();
                String value = parameter.getValue().toString();
                listPairs.add(new BasicNameValuePair(key, value));
            }
        }
        httpPost.setEntity(new UrlEncodedFormEntity(listPairs, "UTF-8"));
    }

    /**
     * Adds headers data to delete operation.
     *
     * @param deleteRequest   HttpDelete
     * @param httpRequestData Request data
     */
    private void applyDeleteHeaders(final HttpDelete deleteRequest, final HttpRequestData httpRequestData) {
        // Assuming also delete uses credentials
        applyCommonHeaders(deleteRequest, httpRequestData);

        // Elements with a null value are not added as headers.
        for (HttpElement httpElement : httpRequestData.getElements()) {
            String key = httpElement.getKey();
            if (httpElement.getValue() != null) {
                    String value = httpElement.getValue().toString();
                    deleteRequest.addHeader(key, value);
            }
        }

        // Removal runs after every header has been added. Names listed here therefore also strip
        // auth, configuration or gzip headers of the same name.
        for(String name : httpRequestData.getNames()) {
            deleteRequest.removeHeaders(name);
        }
    }

    /**
     * Add headers data to get operation.
     *
     * @param getRequest      HttpGet
     * @param httpRequestData Request data
     */
    private void applyGetHeaders(HttpGet getRequest, HttpRequestData httpRequestData) {
        applyCommonHeaders(getRequest, httpRequestData);

        for (HttpElement element : httpRequestData.getElements()) {
            String key = element.getKey();
            if (element.getValue() != null) {
                String value = element.getValue().toString();
                getRequest.addHeader(key, value);
            }
        }

        for(String name : httpRequestData.getNames()) {
            getRequest.removeHeaders(name);
        }
    }

    /**
     * Add headers data to post operation.
     *
     * @param postRequest     HttpPost
     * @param httpRequestData Request data
     */
    private void applyPostHeaders(HttpPost postRequest, HttpRequestData httpRequestData) {
        applyCommonHeaders(postRequest, httpRequestData);

        for (HttpElement element : httpRequestData.getElements()) {
            String key = element.getKey();
            // The name is matched case-insensitively and only for POST; GET and DELETE send the
            // element.
            if (this.skipHeaderName != null && key.equalsIgnoreCase(this.skipHeaderName)) {
                continue;
            }
            if (element.getValue() != null) {
                String value = element.getValue().toString();
                postRequest.addHeader(key, value);
            }
        }

        for(String name : httpRequestData.getNames()) {
            postRequest.removeHeaders(name);
        }
    }

    /**
     * Return current token. If the account was changed since the previous call the token is updated
     * inside caching layer.
     */
    public final synchronized String getAuthToken() {
        String userAccountName = null;

        // A token is fetched only when the account name differs from the cached one. For the same
        // account, the cached value is returned on every call. With no account ever set, both
        // names are null and the cached value, also null, is returned.
        if (!TextUtils.equals(cachedToken.getKey(), authenticationHelper.getAccountName())) {
            this.cachedToken.setKey(authenticationHelper.getAccountName());
            userAccountName = authenticationHelper.getAuthToken(authenticationHelper.getAccountName());
            this.cachedToken.setValue(userAccountName);
        }
        return this.cachedToken.getValue();
    }

    /**
     * Add header to HttpRequestBase
     *
     * @param requestBase
     */
    public final void addAuthHeader(HttpRequestBase requestBase) {
        requestBase.addHeader(authenticationHelper.getAuthHeaderName(), getAuthToken());
    }

    /**
     * Helper method which applies the authentication header and common HTTP headers and applies
     * client configuration
     *
     * @param requestBase     Http Request
     * @param httpRequestData Request data
     */
    private void applyCommonHeaders(HttpRequestBase requestBase, HttpRequestData httpRequestData) {
        // Do we enforce different account already before doing anything?
        if (httpRequestData.hasAccountName()) {
            String userAccountName = authenticationHelper.getAuthHeaderName();
            String token = authenticationHelper.getAuthToken(httpRequestData.getAccountName());
            requestBase.addHeader(userAccountName, token);
        } else {
            addAuthHeader(requestBase);
        }

        // Configuration is applied after the auth header, so anything it does to the request
        // happens after authentication is added.
        applyClientConfiguration(requestBase);
        // Add gzip handling if needed
        if (!gzipDisabled && !httpRequestData.isGzipSkipped()) {
            requestBase.addHeader("Accept-encoding", "gzip");
        }
    }

    /**
     * Applies the client configuration data in the transport layer according to the configuration
     * requirements
     *
     * @param requestBase HttpRequestBase object
     */
    public final void applyClientConfiguration(HttpRequestBase requestBase) {
        clientConfiguration.apply(requestBase);
    }

    /**
     * Copies all header information from the HTTP response.
     *
     * @param response Apache HttpResponse
     * @param rdata    Http Response data
     * @return HttpResponseData
     */
    private HttpResponseData copyHeaders(HttpResponse response, HttpResponseData rdata) {
        for (Header header : response.getAllHeaders()) {
            rdata.addHeader(header.getName(), header.getValue());
        }
        return rdata;
    }

    /**
     * Inserts %20 into params which contains spaces
     *
     * @param param URI param
     * @return String with encoded spaces or original value if no spaces inside
     */
    private static String encodeSpaces(String param) {
        // Only spaces are escaped. For example, "/a b" becomes "/a%20b"; other characters pass
        // through unchanged.
        if (param.indexOf(" ") != -1) {
            param = param.replaceAll(" ", "%20");
        }
        return param;
    }

    /**
     * Closes old data stream if any.
     *
     * @param rdata HttpResponseData
     */
    public final void closeResponseData(final HttpResponseData rdata) {
        if (rdata != null) {
            // Closing a GZIPInputStream also closes the stream it wraps.
            InputStream istream = rdata.getDataStream();
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Closes any attached http response data stream.
     *
     * @param response HttpResponse
     */
    public final void releaseResponse(HttpResponse response) {
        if (response != null) {
            releaseEntity(response.getEntity());
        }
    }

    /**
     * Closes given http response data stream.
     *
     * @param e HttpEntity
     */
    public final void releaseEntity(HttpEntity e) {
        if (e != null) {
            try {
                // Only streaming entities are consumed, so the underlying connection can be
                // reused. IO errors while doing so are ignored.
                if ((e.isStreaming()) && (e.getContent() != null)) {
                    e.consumeContent();
                }
            } catch (IOException ignore) {
            }
        }
    }

    private static void discardEntity(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            try {
                entity.consumeContent();
            } catch (IOException ignored) {
            }
        }
    }

    private static boolean isGzipEncoded(HttpResponse response) {
        Header[] headers = response.getHeaders("Content-Encoding");
        boolean isGzip = false;
        for (Header header : headers) {
            // Every Content-Encoding header is checked, case-insensitively, for an exact "gzip". A
            // value such as "gzip, identity" does not match.
            if (header != null && header.getValue() != null && header.getValue().equalsIgnoreCase("gzip")) {
                isGzip = true;
                break;
            }
        }
        return isGzip;
    }

    /**
     * Execute given HTTP-Request through passed client.
     *
     * @param client      ConnectionClient
     * @param httpHost    Http host
     * @param httpRequest Http request
     * @return The HttpResponse to given request.
     */
    public final HttpResponse executeRequest(final ConnectionClient client, final HttpHost httpHost, final HttpRequestBase httpRequest) throws TransportException {
        // Runs with enforceAccount false, the same as a request without an explicit account.
        return executeWithRetry(client, httpHost, httpRequest, false);
    }

    /**
     * Execute HTTP-Request through passed client with IOException retry.
     *
     * @param client          ConnectionClient
     * @param httpHost        Apache Host
     * @param httpRequestBase Apache Request
     * @param enforceAccount  true if the request uses an explicitly given account
     * @return The HttpResponse to given request.
     */
    private HttpResponse executeWithRetry(final ConnectionClient client, final HttpHost httpHost, final HttpRequestBase httpRequestBase, final boolean enforceAccount) throws TransportException {
        HttpResponse httpResponse = null;

        try {
            // Put request to be executed into active request queue
            if (trackRequests) {
                // The request is listed before the first attempt so abortIdempotentRequests can
                // reach it. The finally block removes it on every exit path: return, break or
                // throw.
                synchronized (activeRequests) {
                    activeRequests.add(httpRequestBase);
                }
            }

            int connectionSleepMilliseconds = this.retryDelayMillis;
            int retries = this.maxRetries;
            int i = 0;

            // The first retry is done without delay
            boolean first = true;
            // With maxRetries 7 there are at most 7 attempts. The first failure is retried at
            // once; later ones sleep 1000, 2000, 4000, 8000 and 16000 ms, 31000 ms in total.
            while (i < retries) {
                try {
                    // check if request has been aborted before starting a new request
                    if (httpRequestBase.isAborted()) {
                        return null;
                    }
                    // execute and return
                    httpResponse = client.executeWithRetry(httpHost, httpRequestBase, !enforceAccount);
                    break;
                } catch (IOException e) {
                    // if request has been aborted do not retry
                    if (httpRequestBase.isAborted()) {
                        return null;
                    }
                    // Last attempt failed
                    if ((i >= retries - 1)) {
                        // When the last attempt fails while online, the IOException is rethrown as
                        // TransportException. When offline, the provider is switched to offline
                        // mode and null is returned.
                        if (this.networkStatusProvider.isOnline()) {
                            throw new TransportException(
                                    e.toString(), e.getMessage(), e);
                        } else {
                            new Exception("No network, set app in offline mode!");
                            networkStatusProvider.goOffline(e);
                            break;
                        }
                    } else {
                        if (first) {
                            first = false;
                        } else {
                            try {
                                // Connected but not online: the loop waits 2000 ms and allows
                                // exactly one more attempt, because retries is set to i + 2.
                                if (this.networkStatusProvider.isConnected() && !this.networkStatusProvider.isOnline()) {
                                    connectionSleepMilliseconds = this.retryDelayMillis * 2;
                                    // InterruptedIOException, which includes socket timeouts, is
                                    // retried without sleeping. The delay still doubles for the
                                    // next failure.
                                    if (!(e instanceof InterruptedIOException)) {
                                        Thread.sleep(connectionSleepMilliseconds);
                                    }
                                    retries = i + 2;
                                } else {
                                    if (!(e instanceof InterruptedIOException)) {
                                        Thread.sleep(connectionSleepMilliseconds);
                                    }
                                    connectionSleepMilliseconds = connectionSleepMilliseconds * 2;
                                }
                            } catch (InterruptedException e1) {
                                // An interrupt during the back-off ends the retries and returns
                                // null.
                                e1.printStackTrace();
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }
                }
                i++;
            }
        } finally {
            if (trackRequests) {
                // Make sure we remove request from list of active
                untrackRequest(httpRequestBase);
            }
        }

        return httpResponse;
    }

    private void untrackRequest(final HttpRequestBase request) {
        synchronized (activeRequests) {
            activeRequests.remove(request);
        }
    }

    /**
     * Aborts all idempotent requests. For instance this could be used to abort list operation from
     * client if server has issues.
     *
     * @param safeOnly currently ignored
     */
    public final int abortIdempotentRequests(boolean safeOnly) {
        int count = 0;
        synchronized (activeRequests) {
            // Only GET and HEAD are aborted and removed from the list. The count returned is how
            // many were aborted, and it is 0 when tracking is off. An aborted request makes
            // executeWithRetry return null, which the caller reports as err_conn.
            for (Iterator<HttpRequestBase> it = activeRequests.iterator(); it.hasNext(); ) {
                HttpRequestBase request = it.next();
                try {
                    // Only abort GET and HEAD requests
                    boolean isSafe = (request instanceof HttpGet) || (request instanceof HttpHead);
                    if (isSafe) {
                        request.abort();
                        it.remove();
                        count++;
                    }
                } catch (Exception e) {
                    // A failure to abort one request does not stop the loop over the rest.
                    e.printStackTrace();
                }
            }
        }
        return count;
    }
}
