package com.minonia.android.transport.http;

import android.text.TextUtils;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * Helper class for request parameters.
 */
public class HttpRequestData extends HttpData {
    /**
     * URI.
     */
    private String url = null;

    /**
     * List of request parameters.
     */
    private final List<HttpElement> headers = new ArrayList<>();

    /**
     * Entity used for POST requests.
     */
    StringEntity entity = null;

    /**
     * Gzip skipping flag.
     */
    private boolean gzipSkipped = false;

    /**
     * Account name use for authentication
     */
    private String accountName = null;

    private boolean cacheable = false;

    /**
     * Create data for request call.
     * 
     * @param url
     *            String
     */
    public HttpRequestData(String url) {
        // Defaults the inherited status to 200 "OK".
        this.url = url;
        setStatusCode(200);
        setReasonPhrase("OK");
    }

    /**
     * Returns the url.
     * 
     * @return String
     */
    public final String getUrl() {
        return this.url;
    }

    /**
     * Returns the request list array.
     * 
     * @return headers
     */
    public final List<HttpElement> getParameters() {
        // The same list is used as query parameters, form fields, and sorted in place by the query
        // builders.
        return this.headers;
    }

    /**
     * Add parameter to request.
     * 
     * @param key
     *            String
     * @param value
     *            String
     */
    public final void addParameter(String key, String value) {
        this.headers.add(new HttpElement(key, value));
    }

    /**
     * Returns a series of key value pairs as string in query syntax form. The keys are sorted
     * alphabetically
     * 
     * @return The string
     */
    public final String getSortedQuery() {
        // Sorting mutates the shared parameter list, and every key must be non-null for compareTo.
        // Values are appended unencoded, with a trailing "&". For example, b=2 and a=1 give
        // "a=1&b=2&", and an empty list gives "".
        Collections.sort(this.headers, new Comparator<HttpElement>() {
            @Override
            public int compare(HttpElement lhs, HttpElement rhs) {
                return lhs.getKey().compareTo(rhs.getKey());
            }
        });
        StringBuilder sb = new StringBuilder();
        for (HttpElement headerPair : this.headers) {
            sb.append(headerPair.getKey()).append("=").append(headerPair.getValue()).append("&");
        }
        return sb.toString();
    }

    public final String getEncodedQuery() {
        // Sorts the shared list in place, as getSortedQuery does, before encoding.
        Collections.sort(this.headers, new Comparator<HttpElement>() {
            @Override
            public int compare(HttpElement lhs, HttpElement rhs) {
                return lhs.getKey().compareTo(rhs.getKey());
            }
        });
        return toQueryString(headers);
    }

    /**
     * Add integer request parameter.
     * 
     * @param key
     *            String
     * @param value
     *            Integer
     */
    public final void addIntParameter(String key, Integer value) {
        // A null value throws NullPointerException here.
        addParameter(key, value.toString());
    }

    /**
     * Add boolean request parameter.
     * 
     * @param key
     *            header name
     * @param value
     *            header value
     */
    public final void addBooleanParameter(String key, boolean value) {
        addParameter(key, String.valueOf(value));
    }

    /**
     * Set request body.
     * 
     * @param json
     *            set http body
     */
    public final void setBody(String json) {
        try {
            // UTF-8 is a charset every Java runtime must support, so the catch is not reached in
            // practice.
            this.entity = new StringEntity(json, "UTF-8");
        } catch (UnsupportedCharsetException e) {
        }
    }

    /**
     * Account name.
     * 
     * Use for authentication.
     * 
     * @param accountName
     *            Use for authentication
     */
    public final void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Get account name.
     *
     * @return Use for authentication
     */
    public final String getAccountName() {
        return this.accountName;
    }

    /**
     * @return true if account name was given.
     */
    public final boolean hasAccountName() {
        // An empty account name counts as not given.
        return !TextUtils.isEmpty(accountName);
    }

    /**
     * Force skipping gzip encoding. Require cases where byte data contains compressed data format.
     * 
     * @param enable
     *            default gzip is enabled.
     */
    public final void skipGzip(boolean enable) {
        this.gzipSkipped = enable;
    }

    /**
     * @return true is gzip was skipped for this request.
     */
    public final boolean isGzipSkipped() {
        return gzipSkipped;
    }
}
