/*
 * Lists shares by queueing a request whose task, ShareQueryTask, calls the share manager in the
 * background. query queues the request only when updateOfflineState returns true. Otherwise it
 * reports an "err_conn" ModelException to the callback, if there is one. query itself always
 * returns null, so callers receive share lists only through the callback. No list cache is used,
 * and initialize tags the queue.
 */
package com.bridato.syncdrive.android.model.workers;

import android.content.Context;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.PageCountHelper;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.mappers.QueryMapper;
import com.minonia.android.transport.requestqueue.RequestsQueue$ModelRequest;
import com.minonia.android.transport.requestqueue.RequestsQueue$RequestPriorityType;
import com.minonia.auth.AuthenticationManager;
import com.minonia.cloudshare.ShareManager;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.containers.DescriptionContainer;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Controller that lists shares through the {@link ShareManager}.
 */
public class ShareQueryController extends AbstractQueryController<ShareDescriptionItem>
{
    /**
     * Read by ShareQueryTask to list the shares.
     */
    final ShareManager shareManager;

    private final OfflineModeManager offlineModeManager;

    @Inject
    public ShareQueryController(Context context, QueryMapper queryMapper, ApiConfigManager configManager,
            AuthenticationManager authenticationManager, Log log, PageCountHelper pageCountHelper,
            ShareManager shareManager, OfflineModeManager offlineModeManager)
    {
        // Passes null as the list cache manager, so this controller has no list cache.
        super(context, queryMapper, null, configManager, authenticationManager, log, pageCountHelper);
        this.shareManager = shareManager;
        this.offlineModeManager = offlineModeManager;
    }

    @Override
    protected final void initialize()
    {
        requestsQueue.setTag("ShareQuery");
    }

    /**
     * Always returns null. Results and errors arrive only through the callback.
     */
    public final DescriptionContainer<ShareDescriptionItem> query(ListQueryDto queryDto,
            ListGuiCallback<DescriptionContainer<ShareDescriptionItem>> callback)
    {
        DescriptionContainer<ShareDescriptionItem> container = null;
        // We do not support offline share mode
        if (offlineModeManager.updateOfflineState())
        {
            // A maximum of -1 concurrent queries means the default of 4. Requests are prioritised
            // by timestamp.
            RequestsQueue$ModelRequest<DescriptionContainer<ShareDescriptionItem>, ListQueryDto> modelRequest =
                    new RequestsQueue$ModelRequest<DescriptionContainer<ShareDescriptionItem>, ListQueryDto>(callback, queryDto,
                            queryDto.getMaxAllowedConcurrentQueries() == -1 ? 4 : queryDto
                                    .getMaxAllowedConcurrentQueries(), queryDto.getAllowedCancelQuery(),
                            RequestsQueue$RequestPriorityType.TIMESTAMP);
            requestsQueue.addRequest(modelRequest);
        }
        else
        {
            // With a null callback, the offline refusal goes unreported.
            if (callback != null)
            {
                callback.onError(new ModelException("err_conn",
                        "App not in online mode, ignore server query"));
            }
        }

        return container;
    }

    @Override
    protected final AbstractQueryTask<Object, Void, DescriptionContainer<ShareDescriptionItem>> createTask(
            RequestsQueue$ModelRequest<DescriptionContainer<ShareDescriptionItem>, ListQueryDto> request)
    {
        // Each queued request gets its own ShareQueryTask bound to this controller.
        return new ShareQueryController$ShareQueryTask(this, log, request);
    }
}
