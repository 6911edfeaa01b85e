/*
 * Creates LocalCacheValidator objects for one lookup each, sharing the injected cache manager
 * provider and type recognition utilities between them.
 */
package com.bridato.syncdrive.android.model.visitor;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.util.TypeRecognizationUtils;

import javax.inject.Inject;

public class LocalCacheValidatorFactoryImpl implements LocalCacheValidatorFactory {

    private final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;
    private final TypeRecognizationUtils typeRecognizationUtils;

    /**
     * Stores the shared collaborators that each validator created here receives.
     */
    @Inject
    public LocalCacheValidatorFactoryImpl(ThumbnailCacheManagerProvider thumbnailCacheManagerProvider,
            TypeRecognizationUtils typeRecognizationUtils) {
        this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
        this.typeRecognizationUtils = typeRecognizationUtils;
    }

    /**
     * A new validator on every call; the cache holds its listener weakly, so the caller keeps the
     * returned object until an answer arrives.
     */
    @Override
    public final LocalCacheValidator create(LocalCacheValidator.LocalCacheValidatorListener listener, int id) {
        return new LocalCacheValidator(thumbnailCacheManagerProvider, typeRecognizationUtils, listener, id);
    }
}
