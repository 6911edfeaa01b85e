/*
 * Keeps path segments in the order they were added; buildUri joins them with exactly one slash
 * between neighbours, then puts each encoded placeholder value into the path and appends an
 * encoded query string. The segments stay stored, so building twice gives the same path.
 */
package com.bridato.http;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Joins path segments with single slashes and fills their {name} placeholders.
 */
public class UriBuilder {

    private final HttpUtils httpUtils;
    private final Vector segments = new Vector();

    public UriBuilder(HttpUtils httpUtils) {
        this.httpUtils = httpUtils;
    }

    public final void addPathSegment(String segment) {
        segments.addElement(segment);
    }

    /**
     * @param pathParams values of the {name} placeholders, URL-encoded into the path
     * @param queryParams values of the query string, or null
     */
    public final String buildUri(Hashtable pathParams, Hashtable queryParams) {
        StringBuffer uri = new StringBuffer();
        for (int i = 0; i < segments.size(); i++) {
            String segment = (String) segments.elementAt(i);
            // A null or empty segment is skipped, so an unset server or path adds nothing, not
            // even a slash.
            if (segment == null || segment.length() == 0) {
                continue;
            }
            boolean slashBefore = uri.length() > 0 && uri.charAt(uri.length() - 1) == '/';
            boolean slashAfter = segment.charAt(0) == '/';
            if (uri.length() > 0 && !slashBefore && !slashAfter) {
                uri.append('/');
            } else if (slashBefore && slashAfter) {
                segment = segment.substring(1);
            }
            uri.append(segment);
        }
        String result = uri.toString();
        if (pathParams != null) {
            for (Enumeration e = pathParams.keys(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                Object value = pathParams.get(name);
                // A placeholder whose name has a null value, or no entry at all, stays in the
                // result as the literal {name}.
                if (value != null) {
                    result = result.replace("{" + name + "}", httpUtils.encode(value.toString()));
                }
            }
        }
        // Parameters come in the Hashtable's enumeration order, not the order they were put in;
        // each value is written through String.valueOf.
        if (queryParams != null && !queryParams.isEmpty()) {
            StringBuffer query = new StringBuffer();
            for (Enumeration e = queryParams.keys(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                query.append(query.length() == 0 ? '?' : '&').append(httpUtils.encode(name)).append('=')
                        .append(httpUtils.encode(String.valueOf(queryParams.get(name))));
            }
            result += query;
        }
        return result;
    }
}
