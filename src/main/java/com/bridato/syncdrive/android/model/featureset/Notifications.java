/*
 * Exposes three boolean notification switches: enabled, visible and silent.
 */
package com.bridato.syncdrive.android.model.featureset;

public interface Notifications {

    boolean isEnabled();

    boolean isVisible();

    boolean isSilent();
}
