/*
 * Declares the one operation for fetching settings for a mobile folder, with the outcome reported
 * through a SettingsOperationListener; SettingsRequestManager implements it.
 */
package com.bridato.syncdrive.android.model.util.sync.settings.request;

import android.support.annotation.NonNull;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreUtils;
import com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager;

public interface ISettingsRequestHelper {
	void requestSettings(@NonNull RestoreUtils.MobileFolder folder, @NonNull SettingsManager.SettingsOperationListener listener);
}
