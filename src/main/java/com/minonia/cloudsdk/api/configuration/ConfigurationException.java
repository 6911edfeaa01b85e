package com.minonia.cloudsdk.api.configuration;

import com.minonia.cloudsdk.api.CloudSDKException;

/**
 * Error of the configuration manager.
 */
public class ConfigurationException extends CloudSDKException {

    private static final long serialVersionUID = 1L;

    public ConfigurationException(CloudSDKException.ErrorCode code) {
        super(code);
    }

    /**
     * Keeps the code, HTTP code and server code of the wrapped exception when it is a CloudSDKException.
     */
    public ConfigurationException(Exception exception) {
        super(exception);
    }
}
