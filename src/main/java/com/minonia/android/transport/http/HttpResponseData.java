/*
 * Holds a response's headers in arrival order, its body stream and the request it came from.
 * getDataStream, getContent and getInputStream all return the same stream. getStatusMessage reads
 * the reason phrase kept by HttpData.
 */
package com.minonia.android.transport.http;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Status, headers and body stream of a response; the stream stays open until
 * HttpRequest.closeResponseData.
 */
public class HttpResponseData extends HttpData {

    /**
     * Headers with the same name are kept as separate entries. getHeaders returns this live list,
     * so a caller's changes show here.
     */
    private final List<HttpElement> headers = new ArrayList<HttpElement>();
    private InputStream dataStream;
    private HttpRequestBase request;

    public final void addHeader(String name, String value) {
        headers.add(new HttpElement(name, value));
    }

    public final List<HttpElement> getHeaders() {
        return headers;
    }

    public final void setDataStream(InputStream dataStream) {
        this.dataStream = dataStream;
    }

    public final InputStream getDataStream() {
        return dataStream;
    }

    /** The body stream: the same as getDataStream. */
    public final InputStream getContent() {
        return dataStream;
    }

    public final InputStream getInputStream() {
        return dataStream;
    }

    public final String getStatusMessage() {
        return getReasonPhrase();
    }

    public final void setRequest(HttpRequestBase request) {
        this.request = request;
    }

}
