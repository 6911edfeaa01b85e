/*
 * Passes share list queries to the share query controller, which answers through the callback it
 * is given. Each callback is recorded first, so release can cancel all of them together and drop
 * late answers.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.ShareDataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.workers.ShareQueryController;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DescriptionContainer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Shares, through the share query controller's queue. release cancels the callbacks given here.
 */
public class ShareDataEndPointImpl implements ShareDataEndPoint {

    private final ShareQueryController shareQueryController;

    /**
     * Guarded by its own lock; entries are appended without a duplicate check, so a callback
     * passed twice is held, and cancelled, twice.
     */
    private final List<ListGuiCallback<?>> callbacks = new ArrayList<ListGuiCallback<?>>();

    @Inject
    public ShareDataEndPointImpl(ShareQueryController shareQueryController) {
        this.shareQueryController = shareQueryController;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T extends AbstractDescriptionItem> void getShares(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback) {
        // Recorded before the query is sent, so a release running during the call still cancels
        // this callback.
        synchronized (callbacks) {
            callbacks.add(callback);
        }
        // The controller answers with share items, which is what the callers' T stands for.
        shareQueryController.query(query, (ListGuiCallback<DescriptionContainer<ShareDescriptionItem>>) (ListGuiCallback<?>) callback);
    }

    @Override
    public final <T extends AbstractDescriptionItem> void requestShares(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback) {
        // The same call as getShares, with the same recording of the callback.
        getShares(query, callback);
    }

    @Override
    public final void release() {
        // Cancels every recorded callback, then empties the list so later queries start with a
        // fresh set.
        synchronized (callbacks) {
            for (ListGuiCallback<?> callback : callbacks) {
                callback.cancel();
            }
            callbacks.clear();
        }
    }
}
