package com.minonia.cloudshare.api;

/** The share service's address and the user agent its requests carry, from the app's configuration. */
public interface CsConfigurationProvider {
    String getDefaultServer();

    String getUserAgent();
}
