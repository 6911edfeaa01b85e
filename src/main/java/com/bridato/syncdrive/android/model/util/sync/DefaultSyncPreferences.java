/*
 * Reads default sync settings from an XML resource and writes them into the sync settings
 * provider. loadFromXml first collects every setting element's key and integer value into
 * settingValues, then walks that map. Known keys are written either with
 * SettingsTable.updateSettingByName or with Settings.createOrUpdateSetting, and unknown keys are
 * ignored. Several keys set to 1 also turn on auto sync and request a sync through NabManager's
 * sync manager. The contacts key additionally switches on instant contact upload.
 */
package com.bridato.syncdrive.android.model.util.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.sync.provider.Settings.SettingsTable;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Used to get defaults settings for the account, reads xml resource file
 * 
 */

public class DefaultSyncPreferences {

    static final String TAG = DefaultSyncPreferences.class.getSimpleName();
    final NabManager nabManager;
    final ContentResolver contentResolver;
    final PreferenceManager preferenceManager;
    final Log log;
    final Resources resources;
    final int xmlResId;
    /**
     * Filled by loadFromXml and never cleared, so a second call applies the entries from the first
     * call again. A key seen twice keeps its last value, and HashMap iteration gives no fixed
     * order for applying the entries.
     */
    Map<String, Integer> settingValues = new HashMap<String, Integer>();

    public DefaultSyncPreferences(NabManager nabManager, ContentResolver contentResolver,
            PreferenceManager preferenceManager, Log log, Resources resources, int xmlResId) {
        this.nabManager = nabManager;
        this.contentResolver = contentResolver;
        this.preferenceManager = preferenceManager;
        this.log = log;
        this.resources = resources;
        this.xmlResId = xmlResId;
    }

    /**
     * Parse errors stop the reading loop but keep what was collected so far, and the parser is
     * closed either way before the values are applied.
     */
    public final void loadFromXml() {
        XmlResourceParser parser = resources.getXml(xmlResId);
        try {
            String name = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser
                    .next()) {
                if (event == XmlResourceParser.START_TAG) {
                    name = parser.getName();
                    // Element names match case-insensitively, but the key and value attribute
                    // names must match exactly.
                    if (name.equalsIgnoreCase("setting")) {
                        // Reset for each element so that attributes from an earlier setting cannot
                        // carry over.
                        key = null;
                        value = null;
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if (parser.getAttributeName(i).equals("key")) {
                                key = parser.getAttributeValue(i);
                            } else if (parser.getAttributeName(i).equals("value")) {
                                value = parser.getAttributeValue(i);
                            }
                        }
                        // Elements missing either attribute, or with an empty one, are skipped. A
                        // non-integer value such as "on" throws in parseInt and is dropped
                        // silently.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            try {
                                settingValues.put(key, Integer.parseInt(value));
                            } catch (Exception e) {
                            }

                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {

        } finally {
            parser.close();
        }
        if (!settingValues.isEmpty()) {
            for (Map.Entry<String, Integer> entrySet : settingValues.entrySet()) {
                String name = entrySet.getKey();
                int value = entrySet.getValue();
                (new Object[1])[0] = name + "->" + String.valueOf(value);
                switch (name) {
                    // Stored through updateSettingByName as a name/value row; this key never
                    // triggers a sync.
                    case "sync.interval.seconds":
                        ContentValues values3 = new ContentValues();
                        values3.put("name", "sync.interval.seconds");
                        values3.put("value", value);
                        Settings.SettingsTable.updateSettingByName(contentResolver,
                                "sync.interval.seconds", values3);
                        break;
                    case "is.wifi.on":
                        ContentValues values4 = new ContentValues();
                        values4.put("name", "is.wifi.on");
                        values4.put("value", value);
                        Settings.SettingsTable.updateSettingByName(contentResolver,
                                "is.wifi.on", values4);

                        break;
                    case "instant.photo.upload":
                        ContentValues values2 = new ContentValues();
                        values2.put("name", "instant.photo.upload");
                        values2.put("value", value);

                        Settings.SettingsTable.updateSettingByName(contentResolver,
                                "instant.photo.upload", values2);
                        // Only the exact value 1 counts as on; for example, 2 is stored but
                        // requests no sync.
                        boolean isOn = (value == 1);
                        if (isOn) {
                            triggerSync(isOn);
                        }
                        break;
                    case "photos.sync":
                        // saveSetting writes the value and reports whether it equals 1. For
                        // photos.sync=1 the setting is saved, then auto sync is enabled and a sync
                        // is requested.
                        boolean photosSyncOn = saveSetting(name, value);
                        if (photosSyncOn) {
                            triggerSync(photosSyncOn);
                        }
                        break;
                    case "videos.sync":
                        boolean videosSyncOn = saveSetting(name, value);
                        if (videosSyncOn) {
                            triggerSync(videosSyncOn);
                        }
                        break;
                    case "music.sync":
                        boolean musicSyncOn = saveSetting(name, value);
                        if (musicSyncOn) {
                            triggerSync(musicSyncOn);
                        }
                        break;
                    case "document.sync":
                        boolean docsSyncOn = saveSetting(name, value);
                        if (docsSyncOn) {
                            triggerSync(docsSyncOn);
                        }
                        break;
                    case "contacts.sync":
                        // When contacts sync is on, instant.contact.upload is also forced to 1
                        // before the sync is requested; when it is off, that setting is left
                        // untouched.
                        boolean contactsSyncOn = saveSetting(name, value);
                        if (contactsSyncOn) {
                            ContentValues values = new ContentValues();
                            values.put("name", "instant.contact.upload");
                            values.put("value", 1);
                            Settings.SettingsTable.updateSettingByName(contentResolver,
                                    "instant.contact.upload", values);
                            triggerSync(contactsSyncOn);
                        }
                        break;
                    // Keys not listed here, including instant.contact.upload read from the XML,
                    // are ignored.
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Each enabled setting enables sync and requests it again, so several on values cause several
     * requests.
     */
    private void triggerSync(boolean isAnyEnabled) {
        if (isAnyEnabled) {
                nabManager.getSyncManager().setAutoSync(true,
                        null);
                nabManager.getSyncManager().synchronize(null, null);
            }
    }

    /**
     * Creates or updates the named setting and returns true only for value 1, which callers use to
     * decide whether to request a sync.
     */
    private boolean saveSetting(String name, int value) {
        Settings.createOrUpdateSetting(contentResolver, name, value);
        return value == 1;
    }

}
