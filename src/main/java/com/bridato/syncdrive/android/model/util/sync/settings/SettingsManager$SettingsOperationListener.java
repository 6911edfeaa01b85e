package com.bridato.syncdrive.android.model.util.sync.settings;

import android.os.Bundle;

import com.bridato.syncdrive.android.model.util.sync.settings.request.SettingsRequestStatus;

import java.util.ArrayList;

/**
 * Callbacks for one settings backup or restore run. SettingsManager$2 maps them onto a
 * restore-action listener.
 */
public interface SettingsManager$SettingsOperationListener {
    void onStart();

    void onStatusList(ArrayList<SettingsRequestStatus> arraylist);

    void onResult(Bundle bundle);

    void onError(int i);

    void onFinish();
}
