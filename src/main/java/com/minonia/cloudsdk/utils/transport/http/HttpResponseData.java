/*
 * Carries a response body stream and the Apache request that produced it, on top of the shared
 * HttpData fields. The stream is stored exactly as given; this class neither reads nor closes it.
 */
package com.minonia.cloudsdk.utils.transport.http;

import com.minonia.cloudsdk.utils.Converter;

import java.io.InputStream;

import org.apache.http.client.methods.HttpRequestBase;

public class HttpResponseData extends HttpData {

    private InputStream content = null;

    @SuppressWarnings("unused")
    private HttpRequestBase request;

    public HttpResponseData(final Converter converter) {
        super(converter);
    }

    public final InputStream getContent() {
        return content;
    }

    public final void setContent(final InputStream content) {
        this.content = content;
    }

    public final void setRequest(final HttpRequestBase request) {
        this.request = request;
    }
}
