package com.bridato.lcc.platform;

/**
 * Settings of a service client by name, such as "defaultServer" (the server address every request
 * goes to), "userAgent", "logLevel" and the authorization header settings.
 */
public interface Configuration {

    /**
     * @return the value, or null when the name is unknown
     */
    String getProperty(String name);
}
