package com.minonia.android.transport.http;

/**
 * Makes the HTTP clients of the transport layer.
 */
public interface ConnectionClientFactory {

    ConnectionClient createConnectionClient();
}
