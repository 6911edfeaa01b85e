package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.minonia.cloudshare.ShareModelException;
import com.minonia.cloudshare.ShareRequestResult;
import com.minonia.cloudshare.ShareResultHandler;
import com.minonia.cloudshare.ShareStateManager;
import com.minonia.cloudshare.containers.ShareDescriptionItem;

import java.lang.ref.WeakReference;

/**
 * Applies a share state change to the list after a successful request. The item, adapter and
 * fragment are held weakly, so a pending request does not keep them alive.
 */
public class CursorDataViewFragment$ViewShareResultHandler implements ShareResultHandler {
    private final WeakReference<PagingAdapter<ShareDescriptionItem>> adapterRef;
    private final WeakReference<CursorDataViewFragment<?>> fragmentRef;
    private final WeakReference<ShareDescriptionItem> itemRef;
    private final boolean removeFromAdapter;
    private final ShareStateManager stateManager;
    private final boolean viewed;

    public CursorDataViewFragment$ViewShareResultHandler(ShareStateManager stateManager, ShareDescriptionItem item, PagingAdapter<ShareDescriptionItem> adapter, CursorDataViewFragment<?> fragment, boolean viewed, boolean removeFromAdapter) {
        this.stateManager = stateManager;
        this.itemRef = new WeakReference<>(item);
        this.adapterRef = new WeakReference<>(adapter);
        this.fragmentRef = new WeakReference<>(fragment);
        this.viewed = viewed;
        this.removeFromAdapter = removeFromAdapter;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onSuccess(ShareRequestResult result) {
        ShareDescriptionItem item = this.itemRef.get();
        PagingAdapter<ShareDescriptionItem> adapter = this.adapterRef.get();
        CursorDataViewFragment<?> fragment = this.fragmentRef.get();
        // If any of the three has been collected, the list update is skipped.
        if (!(item == null || adapter == null || fragment == null)) {
            // When removing, the item's viewed flag is left unchanged.
            if (this.removeFromAdapter) {
                adapter.indexOfItem(item);
            } else {
                item.setViewedSinceShareLastModified(this.viewed);
            }
            adapter.refresh();
            CursorDataViewFragment.notifyShareStateChanged();
        }
        // The share service is started on every success, even when the list update was skipped.
        this.stateManager.startShareService();
    }

    @Override
    public void onFail(ShareModelException e) {
    }
}
