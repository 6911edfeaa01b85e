package com.minonia.configs;

/**
 * Helper holder class for collecting analytics-related settings.
 */
public class Config$Analytics {

    final Config config;
    public boolean enabled;
    public String trackingKey;
    public String clientId;
    public String endpoint;
    public String userAgent;
    public int timeoutSeconds;

    /**
     * Constructor.
     * @param config the Config instance.
     */
    public Config$Analytics(final Config config) {
        // This keeps a back-reference to the owning Config. Analytics starts disabled, with a 240
        // second timeout.
        this.config = config;
        this.enabled = false;
        this.timeoutSeconds = 240;
    }
}
