/*
 * StorageProvider backed by the app's private files. Events go to appfeedback_settings.json and
 * preferences to appfeedback_preferences.json, both as indented JSON. Every failure is swallowed:
 * loads fall back to empty Events or default Preferences, and saves give no sign of failure.
 */
package com.minonia.android.appfeedback.io.providers;

import android.content.Context;

import com.minonia.android.appfeedback.Constants;
import com.minonia.android.appfeedback.Utils;
import com.minonia.android.appfeedback.containers.Events;
import com.minonia.android.appfeedback.containers.Preferences;
import com.minonia.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class LocalStorageProvider implements Constants, StorageProvider {
    static final String TAG = LocalStorageProvider.class.getSimpleName();
    final Context context;
    final Log log;
    
    public LocalStorageProvider(final Context context, final Log log) {
        this.context = context;
        this.log = log;
    }
    
    @Override
    public final Events loadEvents() {
        Events results = new Events();
        try {
            
            // readJson gives null for a missing or empty file, which leaves the empty Events. A
            // file without an events array throws in the constructor and also ends with empty
            // Events.
            final JSONObject jsonData =  readJson("appfeedback_settings.json");
            if (jsonData != null) {
                results = new Events(jsonData);
                new StringBuilder("Events loaded ").append(results.toString());
            }        
        } catch (final Exception e) {
        }
        return results;
    }

    @Override
    public final void saveEvents(final Events events) {
        try {
            writeJson("appfeedback_settings.json", events.toJson());
        } catch (final Exception ignore) {
        }
    }

    @Override
    public final Preferences loadPreferences() {
        // Default Preferences (shown false, lastShown 0) are returned when the file is missing,
        // empty or unparseable.
        Preferences preferences = new Preferences();

        try {
            final JSONObject jsonObject = readJson("appfeedback_preferences.json");
            if (jsonObject != null) {
                preferences = new Preferences(jsonObject);
                new StringBuilder("Preferences loaded ").append(preferences.toString());
            }
            
        } catch (Exception ignore) {
        }
        
        return preferences;
    }

    @Override
    public final void savePreferences(final Preferences preferences) {
        try {
            writeJson("appfeedback_preferences.json", preferences.toJson());
        } catch (Exception ignore) {
        }
    }

    /**
     * MODE_PRIVATE replaces any existing file. The JSON is written with a two-space indent in the
     * default charset, and the returned flag is true only when writing and closing succeeded.
     */
    private boolean writeJson(final String fileName, final JSONObject jsonObject) {
        boolean success = false;
        try {
            OutputStream writer = this.context.openFileOutput(fileName, Context.MODE_PRIVATE);
            writer.write(jsonObject.toString(2).getBytes());
            writer.flush();
            writer.close();
            success = true;
        } catch (final Exception exception) {
        }
        return success;
    }

    /**
     * Returns null when the file cannot be opened, is empty, or is not a JSON object.
     */
    private JSONObject readJson(final String fileName) {
        JSONObject result = null;
        try {
            InputStream reader = this.context.openFileInput(fileName);
            if (reader != null) {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final long readLength = Utils.copyStream(reader, byteArrayOutputStream);
                // Skipping empty content avoids parsing an empty string, which JSONObject would
                // reject.
                if (readLength > 0) {
                    result = new JSONObject(new String(byteArrayOutputStream.toByteArray()));
                }
                reader.close();
            }
            
        } catch (final Exception ignore) {
        }
        return result;
    }
}
