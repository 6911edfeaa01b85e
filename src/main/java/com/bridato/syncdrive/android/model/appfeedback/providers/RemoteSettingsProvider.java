/*
 * Satisfies the SettingsProvider contract for app feedback by always returning null from
 * getSettings instead of a Settings object.
 */
package com.bridato.syncdrive.android.model.appfeedback.providers;

import com.minonia.android.appfeedback.containers.Settings;
import com.minonia.android.appfeedback.io.providers.SettingsProvider;

public class RemoteSettingsProvider implements SettingsProvider {

    @Override
    public final Settings getSettings() {
        return null;
    }
}
