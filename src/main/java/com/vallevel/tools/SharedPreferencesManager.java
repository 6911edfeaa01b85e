/*
 * Wraps one private preferences file: reads go straight to the stored values, while puts, removes
 * and clears go to one editor created at the first change and written only by commit, so reads do
 * not see pending changes.
 */
package com.vallevel.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A preferences file whose changes are gathered and written by commit.
 */
public class SharedPreferencesManager {

    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public SharedPreferencesManager(Context context, String fileName) {
        prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor edit() {
        // Reusing one editor keeps every change since the last commit in a single write.
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putString(String key, String value) {
        edit().putString(key, value);
    }

    public void putBoolean(String key, boolean value) {
        edit().putBoolean(key, value);
    }

    public void putInt(String key, int value) {
        edit().putInt(key, value);
    }

    public void remove(String key) {
        edit().remove(key);
    }

    public void clear() {
        edit().clear();
    }

    /** Writes the changes made since the last commit. */
    public boolean commit() {
        if (editor == null) {
            // With no pending change there is nothing to write, which counts as success.
            return true;
        }
        boolean done = editor.commit();
        // The editor is dropped whatever commit returns, so the next change starts a new one.
        editor = null;
        return done;
    }
}
