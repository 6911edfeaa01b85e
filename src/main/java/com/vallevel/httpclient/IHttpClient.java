package com.vallevel.httpclient;

import com.vallevel.tools.IoUtils.IStreamCopyListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * HTTP client of the request connectors.
 */
public interface IHttpClient {

    /** Credentials for basic authentication. */
    void a(String username, String password);

    /** Whether to send the basic authentication header. */
    void a(boolean basicAuthentication);

    /** GET. */
    IHttpResponse a(String url, Map<String, String> headers) throws IOException;

    /** POST of the body (size -1 when unknown). */
    IHttpResponse a(String url, Map<String, String> headers, InputStream body, long size, IStreamCopyListener listener)
            throws IOException;

    /** PUT of the body. */
    IHttpResponse b(String url, Map<String, String> headers, InputStream body, long size, IStreamCopyListener listener)
            throws IOException;

    /** DELETE. */
    IHttpResponse b(String url, Map<String, String> headers) throws IOException;

    /** Cancels the request under way. */
    void a();
}
