/*
 * Turns HttpRequestData descriptions into Apache GET, DELETE and POST requests, sends them through
 * a ConnectionClient with retries, and wraps the outcome in HttpResponseData. Each do-method
 * builds a URL with any default :443 stripped, parses it into a URI and builds the request path.
 * It then applies authorization, client and gzip headers, clears the token-expired flag, resolves
 * an HttpHost and runs the retry loop. A null response becomes an ERR_CONN exception. Otherwise
 * the status, reason phrase, headers and content stream are copied into the result, with the
 * stream gunzipped when the server says gzip. The caller owns that stream and releases it with
 * closeResponse.
 */
package com.minonia.cloudsdk.utils.transport.http;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.impl.api.MaintenanceMode;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.cloudsdk.utils.Converter;
import com.minonia.cloudsdk.utils.OfflineModeManager;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;

/**
 * A HttpRequest object instance executes HTTP requests within this client.
 * It adds Gzip support, retries and the standard client and authorization headers.
 */
public class HttpRequest {
    /**
     * Total attempts in executeWithRetry: the seventh failed attempt ends the loop, so there are
     * at most six retries.
     */
    private static final int MAX_RETRY = 7;
    /**
     * Delay in milliseconds before the third attempt; it doubles after each delayed retry, giving
     * waits of 1, 2, 4, 8 and 16 seconds before attempts three to seven.
     */
    private static final int INITIAL_RETRY_INTERVAL = 1000;
    /**
     * Socket read timeout in milliseconds, set as SO_TIMEOUT on the parameters of each request
     * before it is sent.
     */
    private static final int TIMEOUT = 30000;

    private final Converter converter;
    private final WifiStatusProvider wifiStatusProvider;
    private final Log log;
    private final ConnectionClient connectionClient;
    private final boolean trackActiveRequests;
    private final ArrayList<HttpRequestBase> activeRequests;
    private final OfflineModeManager offlineModeManager;
    /**
     * Receives the status code of each non-null response that has a status line, once per
     * executeWithRetry call.
     */
    private final MaintenanceMode maintenanceMode;
    /**
     * Supplies the platform, identifier and user agent written by addClientHeaders.
     */
    private final Client clientConfig;

    /**
     * Set by {@link #setTokenExpired(boolean)} and cleared by the next request.
     */
    private boolean tokenExpired = false;

    /*
     * Caches the Authorization header built for the last access token.
     */
    static class KeyValuePair {
        /**
         * Token the cached header was built from; it may be null when no access info was found.
         */
        String cachedToken;
        String cachedAuthHeader;

        private KeyValuePair() {
        }
    }

    /**
     * Also serves as the lock for reading, rebuilding and using the cached header in
     * addAuthorizationHeader.
     */
    private final KeyValuePair authHeaderCache = new KeyValuePair();

    /**
     * The constructor.
     * 
     * @param offlineModeManager
     *            the offline mode manager.
     * @param converter
     *            the converter handed to the response data.
     * @param connectionClient, 
     *            configured by the connection manager and allowing to set specific scheme and http protocol parameters.
     * @param trackActiveRequests
     *            ignored; active requests are not tracked.
     */
    public HttpRequest(final OfflineModeManager offlineModeManager, final Log log, final ConnectionClient connectionClient,
            final Converter converter, final WifiStatusProvider wifiStatusProvider, Client clientConfig, MaintenanceMode maintenanceMode,
            final boolean trackActiveRequests) {

        this.activeRequests = new ArrayList<HttpRequestBase>();
        this.offlineModeManager = offlineModeManager;
        this.log = log;
        this.connectionClient = connectionClient;
        this.maintenanceMode = maintenanceMode;
        this.converter = converter;
        this.wifiStatusProvider = wifiStatusProvider;
        this.clientConfig = clientConfig;
        this.trackActiveRequests = false;
    }

    /**
     * Marks the token as expired, whatever the argument.
     * 
     * @param tokenExpired
     *            not used.
     */
    public final void setTokenExpired(final boolean tokenExpired) {

        this.tokenExpired = true;
    }

    /**
     * remove the first ':443' or '%3A443' from the string, unless no ':' would be left.
     * 
     * @param url the full url.
     * @return the new url.
     */
    private static String stripDefaultPort(final String url) {

        String newUrl = url;
        // Decodes only the first encoded form, so the same :443 match below handles both
        // spellings; e.g. host%3A443/x becomes host:443/x.
        if (newUrl.indexOf("%3A443") != -1) {
            newUrl = newUrl.replaceFirst("%3A443", ":443");
        }
        final String withPort = newUrl;
        int pos = newUrl.indexOf(":443");
        if (pos != -1) {
            newUrl = newUrl.replaceFirst(":443(?!\\d)", "");
        }
        // When no colon remains, the decoded with-port form is restored; e.g. h%3A443 becomes
        // h:443, then h, and is finally returned as h:443.
        pos = newUrl.indexOf(":");
        if (pos == -1) {
            newUrl = withPort;
        }
        return newUrl;
    }

    /**
     * Builds the target host from the URI. It returns null when the URI has no host, or when it
     * has no port and a scheme other than http or https; callers treat null as a connection error.
     */
    private static HttpHost toHttpHost(final URI uri) {

        HttpHost httpHost = null;
        final int port = uri.getPort();
        if (!TextUtils.isEmpty(uri.getHost())) {
            if (-1 == port) {
                // port not set in the URL
                if (uri.getScheme().equalsIgnoreCase("http")) {
                    // The single-argument HttpHost leaves the port unset and uses http as the
                    // scheme, so the connection layer picks the default port.
                    httpHost = new HttpHost(uri.getHost());
                } else if (uri.getScheme().equalsIgnoreCase("https")) {
                    // explicitly set port 443 for https if not set
                    httpHost = new HttpHost(uri.getHost(), 443, "https");
                }
            } else {
                httpHost = new HttpHost(uri.getHost(), port, uri.getScheme());
            }
        }
        return httpHost;
    }

    /**
     * Executes a GET request.
     * 
     * @param request object instance that describes the request.
     * @return the response data.
     */
    public final HttpResponseData doGet(final HttpRequestData request) throws CloudSDKException {

        // Only GET checks the URL up front; a null or empty URL is reported as ERR_FILENOTFOUND
        // before any request is built.
        if ((request.getUrl() == null) || (request.getUrl().length() == 0)) {
            throw new CloudSDKException(CloudSDKException.ErrorCode.ERR_FILENOTFOUND);
        }

        String url = request.getUrl();
        // Only GET appends the encoded query string and normalizes the URL; DELETE and POST strip
        // the port from the URL exactly as the request data holds it.
        String query = request.toEncodedQueryString();
        if ((query != null) && (query.length() > 0)) {
            url = url + "?" + query;
        }

        // Normalization runs before the port is stripped, so the URI parsed below sees the final
        // form of the URL.
        url = stripDefaultPort(Converter.normalizeUrl(url));
        Object[] params = {url};

        URI uri;
        try {
            uri = new URI(url);
        } catch (final URISyntaxException e) {
            throw new CloudSDKException(CloudSDKException.ErrorCode.ERR_URL, e);
        }
        Object[] params1 = {uri.getPath()};

        Object[] params2 = {uri.getQuery()};

        // The request line carries only the path and raw query, because the host travels
        // separately as the HttpHost. getPath() returns decoded text, so spaces are put back as
        // %20; e.g. /a%20b gives /a b, which is sent as /a%20b.
        final HttpGet httpGet = new HttpGet(encodeSpaces(uri.getPath()
                + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "")));

        applyHeaders(httpGet, request);

        if (tokenExpired) {
            tokenExpired = false;
        }

        HttpResponse response = null;

        // A null host skips sending and leaves response null, so the ERR_CONN below is thrown.
        final HttpHost httpHost = toHttpHost(uri);
        if (httpHost != null) {
            Object[] params3 = {httpHost.toURI(), httpGet.getURI()};
            httpGet.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
            // request.hasToken() lands in the withoutToken parameter, so the client notifies its
            // request helper only when the request carries no token of its own.
            response = executeWithRetry(connectionClient, httpHost, httpGet, request.hasToken());
        }

        // Null also arises when the retry loop ends by an abort, an interrupt, three
        // OutOfMemoryErrors in the client, or seven failures without Wi-Fi.
        if (response == null) {
            throw new CloudSDKException(ErrorCode.ERR_CONN);
        }

        final HttpResponseData result = new HttpResponseData(converter);
        result.setRequest(httpGet);

        result.setStatusCode(response.getStatusLine().getStatusCode());
        result.setReasonPhrase(response.getStatusLine().getReasonPhrase());

        copyResponseHeaders(response, result);

        // A failure to read the content releases the response and is reported as a connection error.
        try {
            // GZIPInputStream reads the gzip header in its constructor, so a malformed body throws
            // IOException here and is handled by the catch below. A response without an entity
            // leaves the content unset.
            if (isGzipEncoded(response)) {
                result.setContent(new GZIPInputStream(response.getEntity().getContent()));
            } else if (response.getEntity() != null) {
                result.setContent(response.getEntity().getContent());
            }
        } catch (final IOException e) {
            // The entity is drained before the error is raised, so the connection behind it is not
            // left holding unread content.
            consumeEntity(response.getEntity());
            throw new CloudSDKException(ErrorCode.ERR_CONN, e);
        }

        Object[] params4 = {result.getStatusCode()};

        return result;
    }

    /**
     * Executes a DELETE request.
     * 
     * @param request object instance that describes the request.
     * @return the response data.
     */
    public final HttpResponseData doDelete(final HttpRequestData request) throws CloudSDKException {

        // There is no empty-URL check and no normalization here; the raw URL is only stripped of a
        // default :443.
        String url = request.getUrl();
        url = stripDefaultPort(url);
        Object[] params = {url};

        URI uri;
        try {
            uri = new URI(url);
        } catch (final URISyntaxException e) {
            throw new CloudSDKException(CloudSDKException.ErrorCode.ERR_URL, e);
        }
        Object[] params1 = {uri.getPath()};

        Object[] params2 = {uri.getQuery()};

        // The text from toQueryString is appended to the decoded path as it is: no '?' is added
        // here and the URI's own query is dropped.
        final HttpDelete httpDelete = new HttpDelete(encodeSpaces(uri.getPath() + request.toQueryString()));

        applyHeaders(httpDelete, request);

        if (tokenExpired) {
            tokenExpired = false;
        }
        HttpResponse response = null;

        final HttpHost httpHost = toHttpHost(uri);

        if (httpHost != null) {
            httpDelete.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
            response = executeWithRetry(connectionClient, httpHost, httpDelete, request.hasToken());
        }
        if (response == null) {
            throw new CloudSDKException(ErrorCode.ERR_CONN);
        }

        final HttpResponseData result = new HttpResponseData(converter);

        result.setRequest(httpDelete);

        result.setStatusCode(response.getStatusLine().getStatusCode());

        result.setReasonPhrase(response.getStatusLine().getReasonPhrase());

        Object[] params3 = {result.getStatusCode()};

        try {
            if (isGzipEncoded(response)) {
                result.setContent(new GZIPInputStream(response.getEntity().getContent()));
            } else if (response.getEntity() != null) {
                result.setContent(response.getEntity().getContent());
            }
        } catch (final IOException e) {
            consumeEntity(response.getEntity());
            throw new CloudSDKException(ErrorCode.ERR_CONN, e);
        }

        copyResponseHeaders(response, result);

        Object[] params4 = {result.getStatusCode()};

        return result;
    }

    /**
     * Builds a UTF-8 url-encoded form body from the request's form elements. Any null element, or
     * element with a null name or value, is skipped, and values are sent through toString(). An
     * empty list still sets an empty form entity.
     */
    private static void setFormEntity(final HttpPost httpPost, final HttpRequestData request)
            throws UnsupportedEncodingException {

        final List<NameValuePair> form = new ArrayList<NameValuePair>();
        for (final HttpElement element : request.getFormElements()) {

            if (element != null) {
                if (element.getName() == null) {
                    continue;
                }
                if (element.getValue() == null) {
                    continue;
                }
            } else {
                continue;
            }

            final String key = element.getName();
            final String value = element.getValue().toString();
            form.add(new BasicNameValuePair(key, value));
        }

        httpPost.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));

    }

    /**
     * helper for retriable POST.
     * 
     * @param request
     *            for post.
     * @return result with response from http request.
     * @throws CloudSDKException
     *             in case of failure.
     */
    public final HttpResponseData doPost(final HttpRequestData request)
            throws CloudSDKException, UnsupportedEncodingException {

        // Like DELETE, POST skips the empty check and normalization. Unlike DELETE, it keeps the
        // URL's own raw query in the request line.
        String url = request.getUrl();

        url = stripDefaultPort(url);

        Object[] params = {url};

        URI uri;
        try {
            uri = new URI(url);
        } catch (final URISyntaxException e) {
            throw new CloudSDKException(CloudSDKException.ErrorCode.ERR_URL, e);
        }
        Object[] params1 = {uri.getPath()};

        Object[] params2 = {uri.getQuery()};

        // Built from the raw query, as GET is.
        final HttpPost httpPost = new HttpPost(encodeSpaces(uri.getPath()
                + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "")));

        applyPostHeaders(httpPost, request);

        if (tokenExpired) {
            tokenExpired = false;
        }

        // A prepared body takes precedence; form elements are encoded only when no body has been
        // set.
        StringEntity requestBody = request.body;
        if (requestBody == null) {
            setFormEntity(httpPost, request);
        } else {
            httpPost.setEntity(requestBody);
        }

        HttpResponse response = null;

        final HttpHost httpHost = toHttpHost(uri);

        if (httpHost != null) {
            Object[] params3 = {httpHost.toURI()};

            Object[] params4 = {httpPost.getURI()};
            httpPost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
            // Turns off Expect: 100-continue, so the body goes out with the headers instead of
            // waiting for an interim response from the server.
            httpPost.getParams().setParameter("http.protocol.expect-continue", false);
            response = executeWithRetry(connectionClient, httpHost, httpPost, request.hasToken());
        }
        if (response == null) {
            throw new CloudSDKException(ErrorCode.ERR_CONN);
        }

        final HttpResponseData result = new HttpResponseData(converter);

        result.setRequest(httpPost);

        result.setStatusCode(response.getStatusLine().getStatusCode());

        result.setReasonPhrase(response.getStatusLine().getReasonPhrase());

        Object[] params5 = {result.getStatusCode()};

        try {
            if (isGzipEncoded(response)) {
                result.setContent(new GZIPInputStream(response.getEntity().getContent()));
            } else if (response.getEntity() != null) {
                result.setContent(response.getEntity().getContent());
            }
        } catch (final IOException e) {
            consumeEntity(response.getEntity());
            throw new CloudSDKException(ErrorCode.ERR_CONN, e);
        }

        copyResponseHeaders(response, result);

        Object[] params6 = {result.getStatusCode()};

        return result;
    }

    /**
     * Adds the common headers, then each element with a non-null value as a header, then removes
     * every header named for removal. A removal therefore also drops a common header of that name,
     * such as Authorization or User-Agent. Repeated element names produce repeated headers.
     */
    private void applyHeaders(final HttpRequestBase request, final HttpRequestData data) {

        applyCommonHeaders(request, data);

        for (final HttpElement element : data.getElements()) {
            final String name = element.getName();
            if (element.getValue() == null) {
                continue; // ignore
            }
            final String value = element.getValue().toString();
            request.addHeader(name, value);
        }

        for (final String name : data.getHeadersToRemove()) {
            request.removeHeaders(name);
        }

    }

    /**
     * Applies the common and the request's own headers to a POST, skipping X-Vault-Response-Transformation.
     * 
     * @param request
     *            the POST request.
     * @param data
     *            the request data holding the headers.
     */
    private void applyPostHeaders(final HttpPost request, final HttpRequestData data) {

        applyCommonHeaders(request, data);

        for (final HttpElement element : data.getElements()) {
            final String name = element.getName();

            // The name is matched ignoring case and is dereferenced, so every element reaching
            // this loop needs a non-null name.
            if (name.equalsIgnoreCase("X-Vault-Response-Transformation")) {
                continue;
            }
            if (element.getValue() == null) {
                continue; // ignore
            }
            final String value = element.getValue().toString();
            request.addHeader(name, value);
        }

        for (final String name : data.getHeadersToRemove()) {
            request.removeHeaders(name);
        }

    }

    /**
     * This function adds the Authorization header built from the current access token of the AuthenticationManager.
     * 
     * @param request
     *            for which the header is added.
     */
    public final void addAuthorizationHeader(final HttpRequestBase request) {

        String currentToken = null;

        // Looks up the access info under key "1"; if the manager, the authentication info or the
        // access info is missing, the token stays null.
        if ((CloudSDK.getInstance().getAuthenticationManager() != null)
                && (CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo() != null)
                && (CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo()
                        .getAccessInfo("1") != null)) {
            currentToken = CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo()
                    .getAccessInfo("1").getAccessToken();
        }
        // The lock covers both the rebuild and the add, so a caller never pairs a header with a
        // token another thread stored at the same moment.
        synchronized (authHeaderCache) {
        // TextUtils.equals treats two nulls as equal, so the header is rebuilt only when the token
        // changes. For example, token abc gives NWB token="abc" authVersion="1.0", and a null
        // token formats as the text null.
        if (!TextUtils.equals(authHeaderCache.cachedToken, currentToken)) {
            authHeaderCache.cachedToken = currentToken;
            authHeaderCache.cachedAuthHeader = String.format("NWB token=\"%s\" authVersion=\"1.0\"",
                    currentToken);
        }

        request.addHeader("Authorization", authHeaderCache.cachedAuthHeader);
        }

    }

    /**
     * A token carried by the request data takes precedence over the SDK's current access token,
     * and both use the same NWB header format. Client headers follow. gzip is requested only while
     * the request data reports it is not finished.
     */
    private void applyCommonHeaders(final HttpRequestBase request, final HttpRequestData data) {

        if (data.hasToken()) {
            final String auth = String.format("NWB token=\"%s\" authVersion=\"1.0\"", data.getToken());
            Object[] params = {auth};
            request.addHeader("Authorization", auth);
        } else {
            addAuthorizationHeader(request);

        }

        addClientHeaders(request);

        if (!data.isFinished()) {
            // Set GZIP compression
            request.addHeader("Accept-encoding", "gzip");
        }

    }

    /**
     * This function adds required client headers to request.
     * 
     * @param request
     *            for which the headers are added.
     */
    public final void addClientHeaders(final HttpRequestBase request) {

        // Platform and identifier are sent only when non-empty, but User-Agent is added even when
        // the configured value is empty.
        String clientPlatform = (clientConfig.getPlatform());
        if (!TextUtils.isEmpty(clientPlatform)) {
            request.addHeader("X-Client-Platform", clientPlatform);
        }

        String clientIndentifier = clientConfig.getIdentifier();
        if (!TextUtils.isEmpty(clientIndentifier)) {
            request.addHeader("X-Client-Identifier", clientIndentifier);
        }

        request.addHeader("User-Agent", clientConfig.getUserAgent());
    }

    /**
     * Copies every response header as a result element, keeping their order and any repeats, and
     * returns the same result object.
     */
    private HttpResponseData copyResponseHeaders(final HttpResponse response, final HttpResponseData result) {

        for (final Header header : response.getAllHeaders()) {
            final String name = header.getName();
            final String value = header.getValue();
            result.addElement(name, value);
        }
        return result;
    }

    /**
     * Replaces each space with %20; e.g. /my docs/a b becomes /my%20docs/a%20b. Other characters
     * are left as they are.
     */
    private static String encodeSpaces(final String data) {
        return -1 == data.indexOf(" ") ? data : data.replaceAll(" ", "%20");
    }

    /**
     * Closes the content stream of a do-method's result without throwing; a null response is
     * ignored.
     */
    public final void closeResponse(final HttpResponseData response) {
        if (response != null) {
            IOUtils.closeQuietly(response.getContent());
        }
    }

    /**
     * Drains the entity of a raw Apache response, if there is one, through consumeEntity.
     */
    public final void consumeResponse(final HttpResponse response) {

        Object[] params = {response};

        if (response != null) {
            consumeEntity(response.getEntity());
        }
    }

    /**
     * Only a streaming entity with content is drained. An IOException while draining is swallowed,
     * so this cleanup never throws it.
     */
    public final void consumeEntity(final HttpEntity entity) {

        Object[] params = {entity};

        if (entity == null) {
            return;
        }

        try {
            if (entity.isStreaming() && (entity.getContent() != null)) {
                entity.consumeContent();
            }
        } catch (final IOException ioe) {
        }
    }

    /**
     * Returns true when any Content-Encoding header equals gzip, ignoring case. Null headers and
     * values are skipped, and a combined value such as gzip, br does not match.
     */
    private static boolean isGzipEncoded(final HttpResponse response) {

        boolean result = false;
        final Header[] headers = response.getHeaders("Content-Encoding");
        for (final Header header : headers) {
            if (header == null) {
                continue;
            }
            if (header.getValue() == null) {
                continue;

            }
            if (header.getValue().equalsIgnoreCase("gzip")) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Runs up to MAX_RETRY attempts, each through the client's own OutOfMemoryError retry, and
     * retries only on IOException. An abort seen before or after an attempt stops the loop with
     * the response so far. After the seventh failure, a connected Wi-Fi raises
     * ERR_CONNECTION_ERR_HANDLING; otherwise the method returns null, and the caller turns that
     * into ERR_CONN.
     */
    private HttpResponse executeWithRetry(final ConnectionClient connectionClient, final HttpHost httpHost,
            final HttpRequestBase request, final boolean withoutToken) throws CloudSDKException {

        HttpResponse response = null;

        try {
            if (trackActiveRequests) {
                synchronized (activeRequests) {
                    activeRequests.add(request);
                }
            }

            int retries = 0;
            int retryInterval = INITIAL_RETRY_INTERVAL;

            // the first failure is retried at once, later ones after a doubling delay
            boolean printStacktrace = true;
            while (retries < MAX_RETRY) {
                try {
                    if (request.isAborted()) {
                        break;
                    }
                    Object[] params = {1 + retries};

                    // A null return from the client, after three OutOfMemoryErrors, also ends the
                    // loop without further attempts.
                    response = connectionClient.executeWithRetry(httpHost, request, !withoutToken);
                    break;
                } catch (final IOException e) {
                    if (request.isAborted()) {
                        break;
                    }
                    Object[] params = {e.getClass().getSimpleName(), e.getMessage()};

                    // Post-increment: the check sees the count from before this failure, so
                    // failures one to six take the retry branch and the seventh (count 6) ends the
                    // loop.
                    if (retries++ >= (MAX_RETRY - 1)) {
                        if (wifiStatusProvider.isWifiConnected()) {
                            final CloudSDKException ex = new CloudSDKException(
                                    ErrorCode.ERR_CONNECTION_ERR_HANDLING, e.getMessage());
                            throw ex;
                        } else {
                            break;
                        }
                    } else {
                        // The first failure retries at once; from the second on, the thread sleeps
                        // for the current interval. An InterruptedIOException, which includes
                        // socket timeouts, skips the sleep but still doubles the interval. For
                        // example, a timeout followed by an ordinary failure waits 2 s rather than
                        // 1 s.
                        if (printStacktrace) {
                            printStacktrace = false;
                        } else {
                            try {
                                if (!(e instanceof InterruptedIOException)) {
                                    final Object[] params2 = {retryInterval};
                                    Thread.sleep(retryInterval);
                                }
                                retryInterval *= 2;
                            } catch (final InterruptedException ie) {
                                // Restores the interrupt status and stops retrying; the response
                                // is still null, so the caller raises ERR_CONN.
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }
                }
            }
        } finally {
            if (trackActiveRequests) {
                removeActiveRequest(request);
            }
        }
        // The status code is reported once, after the loop, and only when a response with a status
        // line was received.
        if ((maintenanceMode != null) && (response != null) && (response.getStatusLine() != null)) {
            maintenanceMode.setHttpCode2(response.getStatusLine().getStatusCode());
        }
        return response;
    }

    private void removeActiveRequest(final HttpRequestBase request) {

        synchronized (activeRequests) {
            activeRequests.remove(request);

        }
    }
}
