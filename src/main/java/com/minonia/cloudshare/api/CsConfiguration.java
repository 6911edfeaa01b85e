/*
 * Answers a platform Configuration's lookups from a map of fixed settings filled in the
 * constructor, where only the user agent comes from the provider, plus one computed key,
 * "defaultServer".
 */
package com.minonia.cloudshare.api;

import com.bridato.lcc.platform.Configuration;
import com.minonia.util.Log;

import java.util.HashMap;

public class CsConfiguration implements Configuration {
    private final Log log;
    private final CsConfigurationProvider provider;
    /**
     * Written only in the constructor, so every lookup after that sees the same values.
     */
    private final HashMap<String, String> properties;

    public CsConfiguration(final Log log, final CsConfigurationProvider provider) {
        super();
        this.properties = new HashMap<String, String>();
        this.log = log;
        this.provider = provider;
        this.properties.put("useProxy", "false");
        this.properties.put("acceptAnySslCert", "false");
        this.properties.put("userAgent", provider.getUserAgent());
        this.properties.put("sendAuthorizationHeader", "true");
        this.properties.put("authorizationHttpHeaderName", "Authorization");
        this.properties.put("authorizationHttpHeaderValue", "NWB token=\"{token}\" authVersion=\"1.0\"");
        this.properties.put("useCookieContentProvider", "false");
        this.properties.put("useGZIP", "false");
        this.properties.put("disableCookies", "true");
        this.properties.put("logLevel", Integer.toString(4));
    }

    @Override
    public final String getProperty(final String key) {
        // Map keys win; "defaultServer" is not among them, so it is computed from the provider on
        // each call, and any other unknown key returns null.
        String value = null;
        if (this.properties.containsKey(key)) {
            value = this.properties.get(key);
        }
        else if (key.equals("defaultServer")) {
            final String server = this.provider.getDefaultServer();
            // Drop the last character of the server address.
            value = server.substring(0, server.length() - 1);
        }
        return value;
    }
}
