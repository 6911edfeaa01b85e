package com.vallevel.httpclient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Response of an IHttpClient request.
 */
public interface IHttpResponse {

    /** The HTTP status code, -1 when none arrived. */
    int getStatusCode();

    /** The body. */
    InputStream getContent() throws IOException;

    /** Releases the connection. */
    void release();

    /** The headers, by name. */
    Map<String, String> getHeaders();
}
