package com.bridato.syncdrive.android.ui.gui.views;

import com.bridato.syncdrive.android.ui.gui.fragments.ContentPicker;
import com.minonia.containers.DescriptionItem;
import com.minonia.thumbnails.ThumbnailCacheManager;

/**
 * Runs on the UI thread after the cache returns a path for an item.
 */
class Files$1$1 implements Runnable {
    final Files$1 outer;
    final String path;
    final ThumbnailCacheManager.LoadRequest request;

    Files$1$1(Files$1 outer, String path, ThumbnailCacheManager.LoadRequest request) {
        super();
        this.outer = outer;
        this.path = path;
        this.request = request;
    }

    @Override
    public void run() {
        // An existing file goes to the picker or opens in a viewer. A missing one triggers a
        // download of the tagged item with that path.
        if (outer.files.fileFactory.create(path).exists()) {
            Object[] args = { path };
            if (outer.files.isPickerMode()) {
                ((ContentPicker) outer.files.pagingActivity).setTitle2(path);
            }
            else {
                outer.files.openFile(path);
            }
        } else {
            outer.downloadItem((DescriptionItem) request.getTag(), path);
        }
    }
}
