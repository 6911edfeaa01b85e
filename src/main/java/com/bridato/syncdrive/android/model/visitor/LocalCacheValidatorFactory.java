package com.bridato.syncdrive.android.model.visitor;

/**
 * Makes a LocalCacheValidator for one lookup; the id comes back in onValidationCompleted.
 */
public interface LocalCacheValidatorFactory {
    LocalCacheValidator create(LocalCacheValidator.LocalCacheValidatorListener listener, int id);
}
