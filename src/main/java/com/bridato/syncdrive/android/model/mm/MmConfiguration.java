/*
 * Serves the MM client's settings from a fixed map filled in the constructor. getProperty looks in
 * that map first. It then builds defaultServer from ApiConfigManager on each call, and for any
 * other key it logs and returns null.
 */
package com.bridato.syncdrive.android.model.mm;

import com.bridato.lcc.platform.Configuration;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.Client;
import com.minonia.util.Log;

import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Supplies the MM (messages) client settings, as OsgConfiguration does for OSG; defaultServer is
 * read from ApiConfigManager on every call.
 */
@Singleton
public class MmConfiguration implements Configuration {

    private final ApiConfigManager apiConfigManager;
    private final Log log;
    private final HashMap<String, String> configValues = new HashMap<>();

    /**
     * All map values are fixed here; userAgent is read from the client once, at construction.
     */
    @Inject
    public MmConfiguration(ApiConfigManager apiConfigManager, Log log, Client client) {
        this.apiConfigManager = apiConfigManager;
        this.log = log;
        configValues.put("useProxy", "false");
        configValues.put("acceptAnySslCert", "false");
        configValues.put("userAgent", client.getClientId());
        configValues.put("sendAuthorizationHeader", "true");
        configValues.put("authorizationHttpHeaderName", "Authorization");
        configValues.put("authorizationHttpHeaderValue", "NWB token=\"{token}\" authVersion=\"1.0\"");
        configValues.put("useCookieContentProvider", "false");
        configValues.put("useGZIP", "false");
        configValues.put("disableCookies", "true");
        // Stored as the decimal string "4", since every value in the map is text.
        configValues.put("logLevel", Integer.toString(4));
    }

    @Override
    public final String getProperty(String key) {
        if (configValues.containsKey(key)) {
            return configValues.get(key);
        }
        // Checked after the map, so defaultServer is never cached and follows any change to the
        // configured MM URL.
        if (key.equals("defaultServer")) {
            String url = apiConfigManager.getMmUrl();
            // drop the trailing slash
            return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        }
        // Any key that is neither in the map nor defaultServer gets null after this debug log.
        log.d("MmConfiguration", "Missing MM config - getStringValue(%s)", key);
        return null;
    }
}
