/*
 * Sends GET requests for thumbnail URLs through a shared connection client and wraps the Apache
 * response as HttpResponseData. execute builds the full URL with its query and drops an explicit
 * default port 443. It then splits the URL into a path-plus-query for HttpGet and an HttpHost for
 * the target. addHeaders applies auth, client identity, gzip and per-request headers. The
 * response's status, reason, headers and body stream are copied out, and the body is decompressed
 * when it is gzip encoded. The caller owns the returned stream and releases it with closeResponse.
 */
package com.bridato.syncdrive.android.model.thumbnails;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.Client;
import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.android.transport.TransportException;
import com.minonia.android.transport.http.ConnectionClient;
import com.minonia.android.transport.http.HttpElement;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.android.transport.http.HttpRequestData;
import com.minonia.android.transport.http.HttpResponseData;
import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.thumbnails.ThumbnailModelException;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.GZIPInputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

@Singleton
public class ThumbnailHttpRequest {
    private final Log log;

    private final HttpRequest httpRequest;

    private final ConnectionClient connectionClient;

    private final Converter converter;

    private final DebugProperties debugProperties;

    private final Client client;

    private final ApiConfigManager apiConfigManager;

    @Inject
    public ThumbnailHttpRequest(ApiConfigManager apiConfigManager, Log log, ConnectionClient connectionClient, Converter converter,
                    HttpRequest httpRequest, DebugProperties debugProperties, AuthenticationStorage authenticationStorage, Client client) {
        this.log = log;
        this.connectionClient = connectionClient;
        this.httpRequest = httpRequest;
        this.converter = converter;
        this.debugProperties = debugProperties;
        this.client = client;
        this.apiConfigManager = apiConfigManager;
    }

    /**
     * SneakyThrows lets the checked ThumbnailModelException thrown below escape although only
     * IOException and AuthModelException are declared.
     */
    @SneakyThrows
    public final HttpResponseData execute(HttpRequestData requestData) throws IOException, AuthModelException {
        // A null or empty URL fails with "err_filenotfound" before anything else is checked.
        if (((requestData.getUrl() == null) || (requestData.getUrl().length() == 0))) {
            throw new ThumbnailModelException("err_filenotfound");
        }
        HttpResponseData result = null;

        // With no connection client the method returns null instead of a response.
        if (connectionClient == null) {
            return result;
        }

        String url = requestData.getUrl();
        // Adds the encoded query after "?" only when it is non-empty, then encodes spaces in the
        // whole string.
        String fullUrl = Converter.encodeSpaces(requestData.getEncodedQuery() != null && requestData.getEncodedQuery().length() > 0 ? url + "?" + requestData
                        .getEncodedQuery() : url);

        // Turns only the first percent-encoded ":443" back into a literal port so the next step
        // can find it.
        if (fullUrl.indexOf("%3A443") != -1) {
            fullUrl = fullUrl.replaceFirst("%3A443", ":443");
        }

        String newUrlString = fullUrl;
        String replace443String = ":443";
        if (fullUrl.indexOf(replace443String) != -1) {
            newUrlString = fullUrl.replaceFirst(replace443String + "(?!\\d)", "");
        }

        String parsedURL = fullUrl;
        // replaceFirst returns the same String object when nothing matched, so this reference test
        // means "the port was removed". The stripped URL is used only if it still contains a
        // colon.
        if (newUrlString != fullUrl && newUrlString.indexOf(":") != -1) {
            parsedURL = newUrlString;
        }

        HttpGet httpGet;
        HttpResponse response = null;
        try {
            URI uri = new URI(parsedURL);
            String query = null;
            String rawQuery = uri.getRawQuery();
            if (rawQuery != null) {
                query = "?" + rawQuery;
            }
            // HttpGet gets only the path and raw query, because the target host and port travel
            // separately in httpHost.
            String filteredUri = uri.getPath() + (query == null ? "" : query);
            if (filteredUri.indexOf(" ") != -1) {
                filteredUri = filteredUri.replaceAll(" ", "%20");
            }
            httpGet = new HttpGet(filteredUri);

            addHeaders(httpGet, requestData);

            HttpHost httpHost = null;

            int port = uri.getPort();
            // With no explicit port, http uses HttpHost's defaults and https is pinned to 443. Any
            // other scheme leaves httpHost null, which ends in "err_conn".
            if (-1 == port) {
                String scheme = uri.getScheme();
                if (scheme.equalsIgnoreCase("http")) {
                    httpHost = new HttpHost(uri.getHost());
                } else if (scheme.equalsIgnoreCase("https")) {
                    httpHost = new HttpHost(uri.getHost(), 443, "https");
                }
            } else {
                httpHost = new HttpHost(uri.getHost(), port, uri.getScheme());
            }

            if (httpHost != null) {
                HttpParams params = httpGet.getParams();
                // Socket read timeout of 30000 ms, set on this request's parameters only.
                int socketTimeout = 30000;
                params.setParameter(CoreConnectionPNames.SO_TIMEOUT, socketTimeout);
                response = httpRequest.executeRequest(connectionClient, httpHost, httpGet);
            }

            if (response == null) {
                throw new ThumbnailModelException("err_conn");
            }

            result = new HttpResponseData();

            result.setStatusCode(response.getStatusLine().getStatusCode());

            // Every status code is passed to the maintenance-mode handler before the body is read.
            apiConfigManager.handleMaintenanceMode(response.getStatusLine().getStatusCode());

            result.setReasonPhrase(response.getStatusLine().getReasonPhrase());

            copyHeaders(response, result);

            try {
                // A gzip Content-Encoding wraps the entity content in GZIPInputStream. Otherwise
                // the raw content is used when there is an entity, and the data stream stays unset
                // when there is none.
                if (isGzipEncoded(response)) {
                    result.setDataStream(new GZIPInputStream(response.getEntity().getContent()));
                } else if (response.getEntity() != null) {
                    InputStream responseInputStream = response.getEntity().getContent();
                    result.setDataStream(responseInputStream);
                }
            } catch (IOException e) {
                throw e;
            }
        } catch (URISyntaxException e) {
            // Bad URL syntax becomes "err_url", and transport errors keep their own code and
            // message.
            throw new ThumbnailModelException("err_url", e.getMessage(), e);
        } catch (TransportException e) {
            throw new ThumbnailModelException(e.getCode(), e.getMessage(), e.getException());
        }
        return result;
    }

    /**
     * Headers are added in this order: auth, platform, identifier, user agent, gzip, then the
     * request's own elements, skipping null values. Every name in request.getNames() is removed
     * last, so that removal can also strip any header added earlier.
     */
    private void addHeaders(HttpGet httpGET, HttpRequestData request) {

        httpRequest.addAuthHeader(httpGET);

        String platform = client.getPlatform();
        if (!TextUtils.isEmpty(platform)) {
            httpGET.addHeader("X-Client-Platform", platform);
        }

        String identifier = client.getIdentifier();
        if (!TextUtils.isEmpty(identifier)) {
            httpGET.addHeader("X-Client-Identifier", identifier);
        }

        httpGET.addHeader("User-Agent", client.getClientId());

        // Gzip is requested unless the debug property reports compression as disabled.
        if (!DebugProperties.isCompressionDisabled(false)) {
            httpGET.addHeader("Accept-encoding", "gzip");
        }

        for (HttpElement header : request.getElements()) {
            String name = header.getName();
            Object value = header.getValue();

            if (value != null) {
                httpGET.addHeader(name, String.valueOf(value));
            }
        }

        for (String headerToDelete : request.getNames()) {
            httpGET.removeHeaders(headerToDelete);
        }
    }

    /**
     * Copies every response header, duplicates included, into result and returns that same object.
     */
    private static HttpResponseData copyHeaders(HttpResponse apacheResponse, HttpResponseData result) {

        final Header[] apacheHeaders = apacheResponse.getAllHeaders();
        for (Header apacheHeader : apacheHeaders) {
            String name = apacheHeader.getName();
            String value = apacheHeader.getValue();
            result.addHeader(name, value);
        }

        return result;
    }

    /**
     * Accepts null and closes the body stream through IOUtils.closeQuietly, which ignores
     * IOException.
     */
    public static void closeResponse(HttpResponseData responseData) {
        if (responseData != null) {
            IOUtils.closeQuietly(responseData.getInputStream());
        }
    }

    /**
     * True if any Content-Encoding header has exactly the value "gzip", ignoring case. Values that
     * list several encodings do not match.
     */
    private static boolean isGzipEncoded(HttpResponse response) {
        Header[] encodingHeaders = response.getHeaders("Content-Encoding");
        for (Header header : encodingHeaders) {
            if (header != null && header.getValue() != null) {
                if (header.getValue().equalsIgnoreCase("gzip")) {
                    return true;
                }
            }
        }
        return false;
    }
}
