package com.bridato.syncdrive.android.model.gui.description.local;

import com.minonia.containers.DescriptionItem;

import java.util.List;

/** Watches the media tables for new items. */
public class MediaTableObserver {

    /** Hears of media items added to the device. */
    public interface OnMediaInsertListener {

        /** One item of known size, with the stored count of its type. */
        void onMediaInserted(LatestMediaLoader.MediaType type, DescriptionItem item, int count);

        /** One item whose size is not known yet. */
        void onMediaItemInserted(LatestMediaLoader.MediaType type, DescriptionItem item);

        void onMediaItemsInserted(LatestMediaLoader.MediaType type, List<DescriptionItem> items);
    }
}
