/*
 * Supplies the string settings that the LCC platform reads through its Configuration interface.
 * The constructor fills a fixed map of HTTP and logging options, taking the user agent from the
 * given client, and getProperty answers from that map first. The key defaultServer is computed on
 * each call from the ApiConfigManager, and any other key yields null.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api;

import com.bridato.lcc.platform.Configuration;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.util.Log;

import java.util.HashMap;

public class CsConfiguration implements Configuration {

    private final ApiConfigManager configManager;
    
    private final HashMap<String, String> settings = new HashMap<String, String>();

    private final Log log;

    public CsConfiguration(Log log, ApiConfigManager apiConfigManager, Client client) {
        this.configManager = apiConfigManager;
        this.log = log;
        
        settings.put("useProxy", "false");
        settings.put("acceptAnySslCert", "false");
        settings.put("userAgent", client.getUserAgent());
        settings.put("sendAuthorizationHeader", "true");
        settings.put("authorizationHttpHeaderName", "Authorization");
        // The {token} placeholder is stored verbatim; nothing in this class substitutes it.
        settings.put("authorizationHttpHeaderValue", "NWB token=\"{token}\" authVersion=\"1.0\"");
        settings.put("useCookieContentProvider", "false");
        settings.put("useGZIP", "false");
        settings.put("disableCookies", "true");
        settings.put("useAutoRedirect", "false");
        settings.put("logLevel", Integer.toString(4));
    }

    @Override
    public final String getProperty(String key) {
        String returnValue = null;
        if (settings.containsKey(key)) {
            returnValue = settings.get(key);
        } else if (key.equals("defaultServer")) {
            // The value is read from getPassword with its final character removed, so a
            // 10-character value gives its first 9; an empty value makes substring throw
            // StringIndexOutOfBoundsException.
            returnValue = configManager.getPassword();

            // drop the last character of the configured value
            returnValue = returnValue.substring(0, returnValue.length() - 1);
        } else {
            (new Object[1])[0] = key;
        }
        return returnValue;
    }
}
