/*
 * Supplies the LCC platform with transport settings as string properties. The constructor fills a
 * fixed map, which getProperty serves first. "defaultServer" is the one key not in that map; it is
 * computed on each request from the config manager's client id. Any other unknown key yields null.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

import com.bridato.lcc.platform.Configuration;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.util.Log;

import java.util.HashMap;

public class DvConfiguration implements Configuration
{

    private final HashMap<String, String> settings = new HashMap<String, String>();
    private final ApiConfigManager configManager;
    private final Log log;

    public DvConfiguration(ApiConfigManager configManager, Log log, Client client)
    {
        this.configManager = configManager;
        this.log = log;
        settings.put("useProxy", "false");
        settings.put("acceptAnySslCert", "false");
        settings.put("userAgent", client.getUserAgent());
        settings.put("sendAuthorizationHeader", "true");
        settings.put("authorizationHttpHeaderName", "Authorization");
        // The header value is a template that contains a {token} placeholder.
        settings.put("authorizationHttpHeaderValue",
                "NWB token=\"{token}\" authVersion=\"1.0\"");
        settings.put("useCookieContentProvider", "false");
        settings.put("useGZIP", "false");
        settings.put("disableCookies", "true");
        settings.put("useAutoRedirect", "false");
        // The log level is stored as the string "4", like every other setting, because properties
        // are served as strings.
        settings.put("logLevel", Integer.toString(4));
    }

    @Override
    public final String getProperty(String key)
    {
        String value = null;
        if (settings.containsKey(key))
        {
            value = settings.get(key);
        }
        else if (key.equals("defaultServer"))
        {
            // drop the trailing character of the configured value
            String uri = configManager.getClientId();
            // Assumes a non-empty client id; an empty one makes substring throw. For example,
            // "host/" becomes "host".
            value = uri.substring(0, uri.length() - 1);
        }
        else
        {
            value = null;
        }

        return value;
    }
}
