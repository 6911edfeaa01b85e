package com.minonia.android.transport.http;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Adds the client's own headers (user agent, platform, identifier) to each request.
 */
public interface ClientConfiguration {

    void apply(HttpRequestBase requestBase);
}
