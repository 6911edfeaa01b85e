/*
 * Reads the first entry of the primary, secondary or tertiary label string array from resources;
 * ApiConfigUpdater.retrieveConfig passes the primary one to the configuration manager.
 */
package com.bridato.syncdrive.android.model.configuration;

import android.content.Context;

import com.bridato.syncdrive.android.model.R;
import com.minonia.util.Log;

import javax.inject.Inject;

public class LabConfigHelper {

    private final Context context;
    private final Log log;
    private final DebugProperties debugProperties;

    @Inject
    public LabConfigHelper(Context context, Log log, DebugProperties debugProperties) {
        this.context = context;
        this.log = log;
        this.debugProperties = debugProperties;
    }

    private String getFirstArrayString(int arrayId) {
        String[] arrayStrings = context.getResources().getStringArray(arrayId);
        // Only index 0 is used and later entries are ignored; an empty array makes this throw
        // ArrayIndexOutOfBoundsException.
        return arrayStrings[0];
    }

    public final String getPrimaryLabel() {
        return getFirstArrayString(R.array.primary_label);
    }

    public final String getSecondaryLabel() {
        return getFirstArrayString(R.array.secondary_label);
    }

    public final String getTertiaryLabel() {
        return getFirstArrayString(R.array.tertiary_label);
    }
}
