/*
 * Supplies string settings by key to the platform's Configuration interface. Fixed values go into
 * a map once at construction. Keys not in the map are worked out on each call, from the subclass's
 * default server or from the config manager. Unknown keys yield null.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import com.bridato.lcc.platform.Configuration;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.util.Log;

import java.util.HashMap;

public abstract class AbsAtpConfiguration implements Configuration {
    /**
     * Only the constructor writes to this map, so lookups for these keys never reach the computed
     * branches in getProperty.
     */
    private final HashMap<String, String> settings;
    protected final ApiConfigManager configManager;

    public AbsAtpConfiguration(ApiConfigManager configManager,
                               Log logger,
                               Client client) {
        settings = new HashMap<>();
        this.configManager = configManager;
        settings.put("useJSON", "true");
        settings.put("useProxy", "false");
        settings.put("acceptAnySslCert", "false");
        settings.put("userAgent", client.getUserAgent());
        settings.put("sendAuthorizationHeader", "false");
        settings.put("useCookieContentProvider", "false");
        settings.put("useGZIP", "false");
        settings.put("disableCookies", "true");
        // Stored as text like every entry, so getProperty("logLevel") returns the string "4".
        settings.put("logLevel", Integer.toString(4));
    }

    @Override
    public final String getProperty(String key) {
        String result;
        if (settings.containsKey(key)) {
            result = settings.get(key);
        } else if (key.equals("defaultServer")) {
            // Precondition: getDefaultServer must return at least one character, e.g. "host/" (5
            // chars) becomes substring(0, 4) = "host"; an empty string makes substring(0, -1)
            // throw, and null throws on length().
            result = getDefaultServer();
            // strip the trailing character of the server address
            result = result.substring(0, result.length() - 1);
        } else if (key.equals("service")) {
            result = configManager.getSelectedCarrierId();
        } else if (key.equals("applicationIdentifier")) {
            result = configManager.getStoredValue();
        } else {
            result = null;
            // Unknown keys are reported on standard error and answered with null rather than an
            // exception, so callers must handle null.
            System.err.println("Missing ATP config - getStringValue(" + key + ")");
        }
        return result;
    }

    /**
     * Subclasses return the server address with one extra trailing character, which getProperty
     * removes.
     */
    protected abstract String getDefaultServer();
}
