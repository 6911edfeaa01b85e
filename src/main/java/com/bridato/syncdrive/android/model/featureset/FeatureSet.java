package com.bridato.syncdrive.android.model.featureset;

/**
 * Reports availability and enablement of a feature as two separate flags.
 */
public interface FeatureSet {

    boolean isAvailable();

    boolean isEnabled();
}
