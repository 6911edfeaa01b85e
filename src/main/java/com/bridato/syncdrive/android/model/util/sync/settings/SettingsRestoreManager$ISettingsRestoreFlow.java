/*
 * Declares an empty interface with no methods to implement.
 */
package com.bridato.syncdrive.android.model.util.sync.settings;

public interface SettingsRestoreManager$ISettingsRestoreFlow {

}
