/*
 * Sorts a file extension into one of the thumbnail cache's value types by asking TypeRecognized,
 * in a fixed order, whether it is an image, video, audio or document extension.
 */
package com.bridato.syncdrive.android.model.util;

import com.bridato.syncdrive.android.model.gui.description.TypeRecognized;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Maps a file extension to the kind of value the thumbnail cache indexes it under. */
@Singleton
public class TypeRecognizationUtils {

    private final TypeRecognized typeRecognized;

    @Inject
    public TypeRecognizationUtils(TypeRecognized typeRecognized) {
        this.typeRecognized = typeRecognized;
    }

    public ThumbnailCacheManagerImpl.ValueLoadRequest.ValueType getValueType(String extension) {
        // The first match wins, so an extension that two checks accept takes the earlier type. A
        // null extension returns OTHER before any check runs.
        if (extension == null) {
            return ThumbnailCacheManagerImpl.ValueLoadRequest.ValueType.OTHER;
        } else if (typeRecognized.isImageExtension(extension)) {
            return ThumbnailCacheManagerImpl.ValueLoadRequest.ValueType.IMAGE;
        } else if (typeRecognized.isVideoExtension(extension)) {
            return ThumbnailCacheManagerImpl.ValueLoadRequest.ValueType.VIDEO;
        } else if (typeRecognized.isAudioExtension(extension)) {
            return ThumbnailCacheManagerImpl.ValueLoadRequest.ValueType.SONG;
        } else if (typeRecognized.isDocumentExtension(extension)) {
            return ThumbnailCacheManagerImpl.ValueLoadRequest.ValueType.DOCS;
        }
        // An extension that all four checks reject also gets OTHER, the same as null.
        return ThumbnailCacheManagerImpl.ValueLoadRequest.ValueType.OTHER;
    }
}
