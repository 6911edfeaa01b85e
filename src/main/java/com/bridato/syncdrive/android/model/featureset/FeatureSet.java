package com.bridato.syncdrive.android.model.featureset;

/**
 * Reports availability and enablement of a feature as two separate flags.
 */
public interface FeatureSet {

    boolean isAvailable();

    boolean isEnabled();

    /** Whether sign-in starts straight with the full wizard rather than its get-started page. */
    boolean isStraightToWizard();

    /** Whether a needed re-authentication is announced by a notification instead of a screen. */
    boolean isReAuthNotification();
}
