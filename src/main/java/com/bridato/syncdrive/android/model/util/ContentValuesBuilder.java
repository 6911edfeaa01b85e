/*
 * Fluent wrapper over one ContentValues: put adds integer entries and returns the builder, and
 * build returns that same instance.
 */
package com.bridato.syncdrive.android.model.util;

import android.content.ContentValues;

public class ContentValuesBuilder {

    private final ContentValues values = new ContentValues();

    public final ContentValuesBuilder put(String key, Integer value) {
        values.put(key, value);
        return this;
    }

    public final ContentValues build() {
        return values;
    }

}
