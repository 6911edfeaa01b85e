/*
 * Supplies the client platform, the client identifier and the header key and value that
 * AtpHttpManager adds to outgoing requests.
 */
package com.minonia.auth;

public interface AuthenticationConfigurationProvider {
    public String getClientPlatform();

    public String getClientIdentifier();

    public String getHeaderKey();

    public String getHeaderValue();
}
