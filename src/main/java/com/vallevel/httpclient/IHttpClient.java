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
    void setCredentials(String username, String password);

    /** Whether to send the basic authentication header. */
    void setBasicAuthentication(boolean basicAuthentication);

    /** GET. */
    IHttpResponse get(String url, Map<String, String> headers) throws IOException;

    /** POST of the body (size -1 when unknown). */
    IHttpResponse post(String url, Map<String, String> headers, InputStream body, long size, IStreamCopyListener listener)
            throws IOException;

    /** PUT of the body. */
    IHttpResponse put(String url, Map<String, String> headers, InputStream body, long size, IStreamCopyListener listener)
            throws IOException;

    /** DELETE. */
    IHttpResponse delete(String url, Map<String, String> headers) throws IOException;

    /** Cancels the request under way. */
    void cancel();
}
