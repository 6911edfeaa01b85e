/*
 * Declares a public interface with no methods.
 */
package com.bridato.syncdrive.android.model.util.sync.settings.request;

public interface SettingsRequestListener {
}
