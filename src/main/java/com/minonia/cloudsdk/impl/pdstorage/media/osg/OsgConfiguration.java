/*
 * Answers configuration lookups from the OSG library. The fixed entries set in the constructor are
 * checked first. Two keys, "defaultServer" and "bufferSize", are worked out from ApiConfigManager
 * on each call, and any other key returns null.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import com.bridato.lcc.platform.Configuration;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.util.Log;

import java.util.HashMap;

/**
 * 
 *         Implementation of the OSG configuration object.
 */
public class OsgConfiguration implements Configuration {
  
    /**
     * Filled only in the constructor; since getProperty looks here first, an entry for a computed
     * key would hide its computed value.
     */
    private final HashMap<String, String> settings = new HashMap<String, String>();
    private final ApiConfigManager apiConfigManager;
    private final Log log;

    @Override
    public final String getProperty(final String pKey) {
        String lValue = null;
        if(settings.containsKey(pKey)) {
            return settings.get(pKey);
        }
        // Computed on each lookup, so the current auth token from the config manager is used
        // without rebuilding this object.
        if(pKey.equals("defaultServer")) {
            final String token = this.apiConfigManager.getAuthToken();
            // the configured value carries one trailing character that is dropped
            lValue = token.substring(0, token.length() -1);
        } else if(pKey.equals("bufferSize")) {
            // Answers with the decimal text of the config manager's sync timestamp.
            lValue = String.valueOf(this.apiConfigManager.getSyncTimestamp());
        } else {
            new StringBuilder("Missing OSG config - getStringValue(").append(pKey).append(")");
        }
        return lValue;
    }

    public OsgConfiguration (final ApiConfigManager pConfigManager, final Log pLog, final Client pClient) {
        this.apiConfigManager = pConfigManager;
        this.log = pLog;
        settings.put("useProxy", "false");
        settings.put("acceptAnySslCert", "false");
        settings.put("userAgent", pClient.getUserAgent());
        settings.put("sendAuthorizationHeader", "true");
        settings.put("authorizationHttpHeaderName", "Authorization");
        // Stored as literal text with a {token} placeholder; nothing in this class fills it in.
        settings.put("authorizationHttpHeaderValue", "NWB token=\"{token}\" authVersion=\"1.0\"");
        settings.put("useCookieContentProvider", "false");
        settings.put("useGZIP", "false");
        settings.put("disableCookies", "true");
        settings.put("useAutoRedirect", "false");
        // The log level is stored as the string "4".
        settings.put("logLevel", Integer.toString(4));
    }

}
