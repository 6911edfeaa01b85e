/*
 * Holds an outgoing request's URL and a list of name/value parameters, and turns the parameters
 * into query strings ordered by name. Both query builders sort the shared parameter list in place,
 * so after either call both list getters return the parameters in name order. A body can be set as
 * a UTF-8 string entity. The constructor sets status code 200 with reason phrase "OK".
 */
package com.minonia.cloudsdk.utils.transport.http;

import android.text.TextUtils;

import com.minonia.cloudsdk.utils.Converter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;

public class HttpRequestData extends HttpData {
    private String url = null;
    /**
     * Both list getters return this list itself, so anything a caller adds shows up in the query
     * builders. It keeps insertion order until a query builder sorts it.
     */
    private final List<HttpElement> parameters = new ArrayList<HttpElement>();

    @SuppressWarnings("unused")
    StringEntity body = null;

    private boolean finished = false;
    @SuppressWarnings("unused")
    private String token = null;

    @SuppressWarnings("unused")
    private boolean closed = false;

    public HttpRequestData(final Converter converter, final String url) {
        super(converter);
        this.url = url;
        setStatusCode(HttpStatus.SC_OK);
        setReasonPhrase("OK");
    }

    public final String getUrl() {
        return url;
    }

    public final List<HttpElement> getParameters() {
        return parameters;
    }

    /** The parameters, sent as the form body of a POST that has no explicit body. */
    public final List<HttpElement> getFormElements() {
        return parameters;
    }

    public final void addParameter(final String name, final String value) {
        parameters.add(new HttpElement(name, value));
    }

    public final String toQueryString() {
        // Sorting by name makes the output independent of insertion order. Collections.sort is
        // stable, so parameters with the same name keep their relative order. A null element or
        // null name throws NullPointerException here.
        Collections.sort(parameters, new Comparator<HttpElement>() {
            public int compare(final HttpElement first,
                               final HttpElement second) {
                return first.getName().compareTo(second.getName());
            }
        });

        // Every pair ends with '&', so the result keeps a trailing '&': b=2 then a=1 gives
        // "a=1&b=2&". An empty list gives "". Values are appended without any encoding.
        StringBuilder strb = new StringBuilder();
        for (HttpElement param : parameters) {
            strb.append(param.getName()).append("=")
                    .append(param.getValue()).append("&");
        }

        return strb.toString();
    }

    public final String toEncodedQueryString() {
        // Nulls sort first: a null element or null name ranks below any non-null name, and two
        // nulls compare equal.
        Collections.sort(parameters, new Comparator<HttpElement>() {
            public int compare(final HttpElement first,
                               final HttpElement second) {
                String name0 = first == null ? null : first.getName();
                String name1 = second == null ? null : second.getName();
                if (name0 == null || name1 == null) {
                    return name0 == null ? (name1 == null ? 0 : -1) : 1;
                }
                return name0.compareTo(name1);
            }
        });

        StringBuilder strb = new StringBuilder();
        for (HttpElement param : parameters) {
            // Elements with a null name or null value are dropped from the output, though they
            // stay in the list.
            if (param == null || param.getName() == null || param.getValue() == null) {
                continue;
            }
            String elementAsString = param.getName() + '=' + param.getValue().toString() + '&';
            // Each "name=value&" piece goes through Converter.encodeSpaces on its own, trailing
            // '&' included.
            String encodedElementAsString = Converter.encodeSpaces(elementAsString);
            strb.append(encodedElementAsString);
        }

        return strb.toString();
    }

    public final void addIntParameter(final String name, final Integer value) {
        // A null value throws NullPointerException here.
        addParameter(name, value.toString());
    }

    public final void setBody(final String boduy) {
        try {
            body = new StringEntity(boduy, "UTF-8");
        } catch (java.nio.charset.UnsupportedCharsetException ueex) {
        }
    }

    public final void clearToken(final String token) {
        this.token = null;
    }

    public final String getToken() {
        return this.token;
    }

    public final boolean hasToken() {
        // True only when the token is neither null nor empty.
        return !TextUtils.isEmpty(token);
    }

    public final boolean isFinished() {
        return finished;
    }
}
