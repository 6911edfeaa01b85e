package com.minonia.cloudsdk.utils.transport.http;

/**
 * Creates request data for a URL, so callers can swap how requests are built.
 */
public interface HttpRequestDataFactory {
    HttpRequestData create(final String url);
}
