package com.bridato.syncdrive.android.model.util.sync.settings;

/**
 * Marker interface with no members.
 */
public interface ISettingsRestore {

}
