/*
 * Lists the resources of a share through the share manager in three ways. query queues a request,
 * which ShareResourcesQueryTask runs in the background and answers through the callback. It queues
 * the request only when updateOfflineState returns true, and otherwise does nothing.
 * fetchAllResources runs synchronously and follows the next-link cursor until the manager returns
 * none, collecting every batch. fetchResourcePage makes one synchronous call for a single small
 * first batch. Both synchronous methods turn a ShareModelException into a ModelException.
 */
package com.bridato.syncdrive.android.model.workers;

import android.content.Context;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.PageCountHelper;
import com.bridato.syncdrive.android.model.cloudshare.ShareDtoBuilder;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.mappers.QueryMapper;
import com.minonia.android.transport.requestqueue.RequestsQueue$ModelRequest;
import com.minonia.android.transport.requestqueue.RequestsQueue$RequestPriorityType;
import com.minonia.auth.AuthenticationManager;
import com.minonia.cloudshare.ShareManager;
import com.minonia.cloudshare.ShareModelException;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Controller that lists the resources of a share through the {@link ShareManager}.
 */
public class ShareResourcesQueryController extends
        AbstractQueryController<ShareResourceDescriptionItem> {
    /**
     * Used here by both fetch methods, and by the task for queued queries.
     */
    final ShareManager shareManager;

    /**
     * Read by the task to derive the file type filter from the query.
     */
    final ShareDtoBuilder shareDtoBuilder;

    private final OfflineModeManager offlineModeManager;

    @Inject
    public ShareResourcesQueryController(Context context, QueryMapper queryMapper,
            ApiConfigManager configManager, AuthenticationManager authenticationManager, Log log,
            PageCountHelper pageCountHelper, ShareManager shareManager,
            OfflineModeManager offlineModeManager, ShareDtoBuilder shareDtoBuilder) {
        // Passes null as the list cache manager, so this controller has no list cache.
        super(context, queryMapper, null, configManager, authenticationManager, log,
                pageCountHelper);
        this.shareManager = shareManager;
        this.offlineModeManager = offlineModeManager;
        this.shareDtoBuilder = shareDtoBuilder;
    }

    @Override
    protected final void initialize() {
        requestsQueue.setTag("ShareQuery");
    }

    /**
     * Always returns null. When offline, the callback is never called, unlike
     * ShareQueryController, which reports an error.
     */
    public final DescriptionContainer<DescriptionItem> query(ListQueryDto queryDto,
            ListGuiCallback<DescriptionContainer<ShareResourceDescriptionItem>> callback) {
        // We do not support offline share mode
        if (offlineModeManager.updateOfflineState()) {
            // A maximum of -1 concurrent queries means the default of 4. Requests are prioritised
            // by timestamp.
            RequestsQueue$ModelRequest<DescriptionContainer<ShareResourceDescriptionItem>, ListQueryDto> modelRequest = new RequestsQueue$ModelRequest<DescriptionContainer<ShareResourceDescriptionItem>, ListQueryDto>(
                    callback, queryDto,
                    queryDto.getMaxAllowedConcurrentQueries() == -1 ? 4 : queryDto
                            .getMaxAllowedConcurrentQueries(), queryDto.getAllowedCancelQuery(),
                    RequestsQueue$RequestPriorityType.TIMESTAMP);
            requestsQueue.addRequest(modelRequest);
        }
        return null;
    }

    @Override
    protected final AbstractQueryTask<Object, Void, DescriptionContainer<ShareResourceDescriptionItem>> createTask(
            RequestsQueue$ModelRequest<DescriptionContainer<ShareResourceDescriptionItem>, ListQueryDto> request) {
        // Each queued request gets its own task bound to this controller.
        return new ShareResourcesQueryController$ShareResourcesQueryTask(this, log, request);
    }
 
    /**
     * Pages through every resource in batches of 40, always passing false as the owner flag. The
     * collected list is returned only after the manager stops giving a next link.
     */
    public final List<ShareResourceDescriptionItem> fetchAllResources(String ownerKey,
            String subClass, String typeFilter, int pageSize, boolean isOwner)
            throws ModelException {
        List<ShareResourceDescriptionItem> results = new ArrayList<>();
        int batchSize = 40;
        // Starts as two nulls, so the first request has a null cursor.
        String params[] = new String[2];
        do {
            List<ShareResourceDescriptionItem> responses = new ArrayList<>();
            try {
                // The returned array replaces params, and its first element, the next link, is the
                // cursor for the following request.
                params = shareManager.listResources(ownerKey, params[0],
                        subClass, typeFilter, batchSize, responses, false);
            } catch (ShareModelException e) {
                // A failure in any batch aborts the loop and discards the batches already
                // collected.
                throw new ModelException(e.getCode(), e.getMessage(),
                        e.getException());
            }
            results.addAll(responses);
        } while (params != null && !TextUtils.isEmpty(params[0]));
        return results;
    }
    
    /**
     * Makes a single request of 4 items from the start of the list, with a null cursor, and passes
     * isOwner through. The returned links are discarded.
     */
    public final List<ShareResourceDescriptionItem> fetchResourcePage(String ownerKey,
            String subClass, String typeFilter, int pageSize, boolean isOwner)
            throws ModelException {
        List<ShareResourceDescriptionItem> results = new ArrayList<>();
        int batchSize = 4;
        // Serves only to supply the null cursor for the single request.
        String params[] = new String[2];
        List<ShareResourceDescriptionItem> responses = new ArrayList<>();
        try {
            shareManager.listResources(ownerKey, params[0],
                    subClass, typeFilter, batchSize, responses, isOwner);
        } catch (ShareModelException e) {
            throw new ModelException(e.getCode(), e.getMessage(),
                    e.getException());
        }
        results.addAll(responses);
        return results;
    }
}
