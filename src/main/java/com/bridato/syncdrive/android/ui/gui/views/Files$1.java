package com.bridato.syncdrive.android.ui.gui.views;

import android.graphics.drawable.Drawable;

import com.bridato.syncdrive.android.ui.gui.fragments.ContentPicker;
import com.minonia.containers.DescriptionItem;
import com.minonia.thumbnails.ThumbnailCacheManager;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl;

/**
 * Cache listener for Files open requests. Drawables are passed through unchanged and otherwise
 * ignored.
 */
class Files$1 implements ThumbnailCacheManager.OnLoadResponseListener {
    final Files files;

    Files$1(Files files) {
        super();
        this.files = files;
    }

    /**
     * Starts the visible download, then sends the cache an untagged IGNORE-mode request that
     * carries path and this listener.
     */
    void downloadItem(DescriptionItem item, String path) {
        files.download(item);
        ThumbnailCacheManagerImpl.ValueLoadRequest loadRequest = new ThumbnailCacheManagerImpl.ValueLoadRequest(
                item.getContentToken(), files.typeRecognizationUtils.getValueType(item.getExtension()),
                ThumbnailCacheManagerImpl.ValueLoadRequest.ValueRequestMode.IGNORE, path, this);
        files.thumbnailCacheManagerProvider.getThumbnailCacheManager().load(loadRequest);
    }

    @Override
    public final Drawable processDrawable(Drawable arg1, ThumbnailCacheManager.LoadRequest arg2) {
        return arg1;
    }

    @Override
    public final void onValueLoaded(final ThumbnailCacheManager.LoadRequest request, final String path) {
        // A null path or an untagged request cannot be opened, so the result is dropped.
        if (path == null || (request.getTag() == null)) {
            Object[] args = { request.getKey(), path };
            return;
        }
        // UI work needs a live activity; without one the result is dropped.
        if ((files.pagingActivity != null) && (files.pagingActivity.getActivity() != null)) {
            files.pagingActivity.getActivity().runOnUiThread(new Files$1$1(this, path, request));
        }
    }

    @Override
    public final void onLoadFailed(ThumbnailCacheManager.LoadRequest request, Throwable exception) {
        // Tagged value requests fall back to the offline copy or a download. Any other failure can
        // only reset picker multi-select.
        if ((request instanceof ThumbnailCacheManagerImpl.ValueLoadRequest)
                && (request.getTag() != null)) {

            final DescriptionItem item = (DescriptionItem) request.getTag();

            // The state is refreshed before use, and only a copy still marked DOWNLOADED
            // afterwards is opened. Anything else falls through to a download.
            if (item.getOfflineAccessState() == DescriptionItem.OfflineAccessItemState.DOWNLOADED) {
                // Recheck the state after refreshing it
                files.offlineAccessManager.refreshOfflineState(item);
                if (item.getOfflineAccessState() == DescriptionItem.OfflineAccessItemState.DOWNLOADED) {
                    if ((files.pagingActivity != null)
                            && (files.pagingActivity.getActivity() != null)) {
                        files.pagingActivity.getActivity().runOnUiThread(
                                new Files$1$2(this, item));
                    }
                    return;
                }
            }
            if ((files.pagingActivity != null) && (files.pagingActivity.getActivity() != null)) {
                files.pagingActivity.getActivity().runOnUiThread(new Files$1$3(this, item));
            }
        } else {
            Object[] args = { request.getKey(), request.getTag() };
            if (files.isPickerMode() && (request instanceof ThumbnailCacheManagerImpl.ValueLoadRequest)) {
                ThumbnailCacheManagerImpl.ValueLoadRequest tmp = (ThumbnailCacheManagerImpl.ValueLoadRequest) request;
                // IGNORE-mode requests come from downloadItem, and their failures leave
                // multi-select unchanged.
                if (tmp.getRequestMode() != ThumbnailCacheManagerImpl.ValueLoadRequest.ValueRequestMode.IGNORE) {
                    ((ContentPicker) files.pagingActivity).setMultiSelectEnabled(false);
                }
            }
        }
    }

    @Override
    public final void onDrawableLoaded(ThumbnailCacheManager.LoadRequest request, Drawable drawable) {
    }
}
