package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

import android.content.Context;
import android.net.Uri;

/**
 * Asks the content resolver for the MIME type of a file; null where it knows none.
 */
public class FileStyle {

    private final Context context;

    public FileStyle(Context context) {
        this.context = context;
    }

    public final String getType(Uri uri) {
        return context.getContentResolver().getType(uri);
    }
}
