package com.minonia.cloudsdk.api.configuration;

/**
 * Retrieves the configuration of the service for a configuration token.
 */
public interface IConfigurationManager {

    /**
     * Result of retrieveConfig.
     */
    interface IConfigurationCallback {
        void onSuccess(IConfigInfo configInfo);

        void onError(ConfigurationException exception);
    }

    void retrieveConfig(String configToken, IConfigurationCallback callback) throws ConfigurationException;

    IConfigInfo retrieveDefaultConfig();

    void setOpCo(String opCo);
}
