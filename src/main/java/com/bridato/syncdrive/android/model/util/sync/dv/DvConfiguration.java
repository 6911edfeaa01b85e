/*
 * Supplies string settings to the LCC platform through getProperty: a fixed table built once in
 * the constructor, plus a defaultServer value worked out from the DV URL on each call, so a
 * changed URL is picked up. Any other name yields null.
 */
package com.bridato.syncdrive.android.model.util.sync.dv;

import com.bridato.lcc.platform.Configuration;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.Client;
import com.minonia.storage.util.TextUtils;
import com.minonia.util.Log;

import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DvConfiguration implements Configuration {

    private final ApiConfigManager apiConfigManager;

    private final Log log;

    /**
     * Holds the fixed settings. It is filled only in the constructor and only read afterwards, and
     * every value is a string, with booleans stored as "true" or "false".
     */
    private final HashMap<String, String> settings = new HashMap<String, String>();

    @Inject
    public DvConfiguration(ApiConfigManager apiConfigManager, Log log, Client client) {
        this.apiConfigManager = apiConfigManager;
        this.log = log;

        settings.put("useProxy", "false");
        settings.put("acceptAnySslCert", "false");
        // The user agent is the client id read once, at construction time.
        settings.put("userAgent", client.getClientId());
        settings.put("sendAuthorizationHeader", "true");
        settings.put("authorizationHttpHeaderName", "Authorization");
        settings.put("authorizationHttpHeaderValue", "NWB token=\"{token}\" authVersion=\"1.0\"");
        settings.put("useCookieContentProvider", "false");
        settings.put("useGZIP", "false");
        settings.put("disableCookies", "true");
        settings.put("logLevel", Integer.toString(4));
    }

    @Override
    public final String getProperty(String name) {
        String value = null;
        if (settings.containsKey(name)) {
            value = settings.get(name);
        } else if (name.equals("defaultServer")) {
            String dvUrl = apiConfigManager.getDvUrl();
            // Strip the trailing separator from the configured server URL
            if (!TextUtils.isEmpty(dvUrl) && dvUrl.length() != 1) {
                value = dvUrl.substring(0, dvUrl.length() - 1);
            } else {
                Object[] objects = new Object[1];
                objects[0] = name;
            }
        } else {
            Object[] objects = new Object[1];
            objects[0] = name;
        }
        return value;
    }

}
