/*
 * Passes queries for a share's resources to the share resources query controller, which answers
 * through the callback it is given. Each callback is recorded first, so release can cancel all of
 * them together.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.ShareResourceDataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.workers.ShareResourcesQueryController;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DescriptionContainer;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Resources of a share, through the share resources query controller's queue. release cancels the callbacks given here.
 */
public class ShareResourceDataEndPointImpl implements ShareResourceDataEndPoint {

    private final ShareResourcesQueryController resourcesQueryController;

    /**
     * Guarded by its own lock; entries are appended without a duplicate check, so a callback
     * passed twice is held twice.
     */
    private final List<ListGuiCallback<?>> callbacks = new ArrayList<ListGuiCallback<?>>();

    @Inject
    public ShareResourceDataEndPointImpl(ShareResourcesQueryController resourcesQueryController) {
        this.resourcesQueryController = resourcesQueryController;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T extends AbstractDescriptionItem> void getShareResources(ListQueryDto query, ListGuiCallback<DescriptionContainer<T>> callback) {
        // Recorded before the query goes out, so a release during the call still reaches this
        // callback.
        synchronized (callbacks) {
            callbacks.add(callback);
        }
        // The controller answers with share resource items, which is what the callers' T stands for.
        resourcesQueryController.query(query, (ListGuiCallback<DescriptionContainer<ShareResourceDescriptionItem>>) (ListGuiCallback<?>) callback);
    }


    @Override
    public final void release() {
        synchronized (callbacks) {
            // Every recorded callback is cancelled, then the list is emptied so later queries
            // start afresh.
            for (ListGuiCallback<?> callback : callbacks) {
                callback.cancel();
            }
            callbacks.clear();
        }
    }
}
