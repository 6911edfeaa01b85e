/*
 * Answers configuration lookups for the platform Configuration interface. Most keys come from a
 * fixed map filled once in the constructor. Two keys, defaultServer and bufferSize, are computed
 * from ApiConfigManager on each call. The map is checked first, so putting either of those keys
 * into it would stop them from being computed.
 */
package com.bridato.syncdrive.android.model.osg;

import com.bridato.lcc.platform.Configuration;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.Client;
import com.minonia.util.Log;

import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class OsgConfiguration implements Configuration {

    private final ApiConfigManager apiConfigManager;
    private final Log log;
    /**
     * Written only in the constructor, so after construction getProperty only reads it.
     */
    private final HashMap<String, String> configValues = new HashMap<>();

    @Inject
    public OsgConfiguration(ApiConfigManager apiConfigManager, Log log,
                            Client client) {
        this.apiConfigManager = apiConfigManager;
        this.log = log;
        configValues.put("useProxy", "false");
        configValues.put("acceptAnySslCert", "false");
        configValues.put("userAgent", client.getClientId());
        configValues.put("sendAuthorizationHeader", "true");
        configValues.put("authorizationHttpHeaderName", "Authorization");
        // The value is stored with its {token} placeholder as written; nothing in this class fills
        // the placeholder in.
        configValues.put("authorizationHttpHeaderValue", "NWB token=\"{token}\" authVersion=\"1.0\"");
        configValues.put("useCookieContentProvider", "false");
        configValues.put("useGZIP", "false");
        configValues.put("disableCookies", "true");
        configValues.put("logLevel", Integer.toString(4));
    }

    @Override
    public final String getProperty(String key) {
        String result;
        if (configValues.containsKey(key)) {
            result = configValues.get(key);
        } else if (key.equals("defaultServer")) {
            String url = apiConfigManager.getOsgUrl();
            // drop the trailing slash
            result = url.substring(0, url.length() - 1);
        } else if (key.equals("bufferSize")) {
            // The value is read on every lookup, so a new chunk size from ApiConfigManager is used
            // without rebuilding this object.
            result = String.valueOf(apiConfigManager.getMaxChunkSizeLong());
        } else {
            new StringBuilder("Missing MM config - getStringValue(").append(key).append(")");
            // Unknown keys return null, so callers must handle a missing value.
            result = null;
        }
        return result;
    }

}
