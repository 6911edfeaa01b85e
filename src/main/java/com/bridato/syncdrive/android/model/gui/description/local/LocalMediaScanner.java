package com.bridato.syncdrive.android.model.gui.description.local;

import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.minonia.containers.DescriptionItem;

import java.util.List;

/**
 * Watches the device's pictures, videos and songs for items that wait to be backed up, and tells
 * its listeners of new, removed and uploaded items.
 */
public interface LocalMediaScanner extends UploadQueue.OnMediaUploadListener {

    /** Rescans every media type; the pending items reach the listeners' onMediaLoaded. */
    void scan();

    /** {items waiting to be backed up, items on the device} of the type, as last scanned. */
    int[] getMediaCounts(LatestMediaLoader.MediaType mediaType);

    void addListener(OnLocalMediaListener listener);

    void removeListener(OnLocalMediaListener listener);

    /** Same as addListener. */
    void registerListener(OnLocalMediaListener listener);

    /** Same as removeListener. */
    void unregisterListener(OnLocalMediaListener listener);

    enum MediaModifiedState {
        MEDIA_INSERTED,
        MEDIA_DELETED,
        MEDIA_UPLOADED
    }

    interface OnLocalMediaListener {

        /** current of total media types scanned so far. */
        void onMediaScanProgress(LatestMediaLoader.MediaType mediaType, int current, int total);

        /** The item is null when only the count changed (MEDIA_DELETED). */
        void onMediaModified(LatestMediaLoader.MediaType mediaType, DescriptionItem item, MediaModifiedState state);

        /** The items of the type that wait to be backed up. */
        void onMediaLoaded(LatestMediaLoader.MediaType mediaType, List<DescriptionItem> items);
    }
}
