package com.bridato.syncdrive.android.model.nab.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/** Shared preferences that hold objects as JSON; putObject is stored on commit. */
public class ComplexPreferences {

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;
    private final Gson gson = new Gson();

    private ComplexPreferences(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
        editor = preferences.edit();
    }

    public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
        return new ComplexPreferences(context, name, mode);
    }

    public void putObject(String key, Object object) {
        if (object == null) {
            editor.remove(key);
        } else {
            editor.putString(key, gson.toJson(object));
        }
    }

    public void commit() {
        editor.commit();
    }

    /** The stored object, or null when there is none or it no longer reads as the class. */
    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
