/*
 * Settings entry for an application, built from a JSONObject handed up to SettingsBase.
 */
package com.minonia.p2p.containers.settings;

import org.json.JSONObject;

public class Application extends SettingsBase {

    public Application(JSONObject json) {
        super(json);
    }

}
