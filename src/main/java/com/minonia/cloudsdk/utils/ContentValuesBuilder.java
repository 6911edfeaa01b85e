/*
 * Fluent wrapper over one ContentValues: each put stores into it and returns the builder, and
 * getValues hands out that same instance, so later puts still change it.
 */
package com.minonia.cloudsdk.utils;

import android.content.ContentValues;

public class ContentValuesBuilder {

    private final ContentValues values = new ContentValues();

    public final ContentValuesBuilder put(String key, Integer value) {
        values.put(key, value);
        return this;
    }

    public final ContentValuesBuilder put(String key, String value) {
        values.put(key, value);
        return this;
    }

    public final ContentValues getValues() {
        return values;
    }
}
