package com.minonia.p2p.containers.settings;

import com.minonia.p2p.containers.NpValues;

import org.json.JSONObject;

/**
 * <b>SettingsBase</b> class This class can be used to hold Settings values and
 * Account elements.
 * <br>
 * <br>
 * 
 */
public abstract class SettingsBase extends NpValues {

    /**
     * The JSON argument is not read; it selects the NpValues byte constructor with zero.
     */
    public SettingsBase(JSONObject settingsJson) {
        super((byte) 0);
    }

    public SettingsBase() {
    }

}
