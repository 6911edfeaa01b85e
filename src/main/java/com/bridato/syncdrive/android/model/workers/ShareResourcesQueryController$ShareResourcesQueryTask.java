/*
 * Fetches one page of a share's resources in a background queue task. doQuery calls listResources
 * only for the first item, or for a later item that has a cursor. The resources land in the
 * results field and a two-element link array comes back. The results are copied into a
 * synchronized list and cut to the requested window. The links become the container's next and
 * previous links. A ShareModelException is stored as a ModelException and makes doQuery return
 * null. onPostExecute then reports it through onError, and finishTask always follows.
 */
package com.bridato.syncdrive.android.model.workers;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.cloudshare.ShareDtoBuilder;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.minonia.android.transport.requestqueue.RequestsQueue$ModelRequest;
import com.minonia.cloudshare.ShareModelException;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.containers.DescriptionContainer;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareResourcesQueryController$ShareResourcesQueryTask
        extends AbstractQueryController<ShareResourceDescriptionItem>.AbstractQueryTask<Object, Void, DescriptionContainer<ShareResourceDescriptionItem>>
{
    final ShareResourcesQueryController controller;

    ListGuiCallback<DescriptionContainer<ShareResourceDescriptionItem>> callback;

    /**
     * This list is an output parameter: listResources fills it. The field persists between runs,
     * so doQuery clears it first.
     */
    List<ShareResourceDescriptionItem> results = new ArrayList<>();

    public ShareResourcesQueryController$ShareResourcesQueryTask(ShareResourcesQueryController controller, Log log,
            RequestsQueue$ModelRequest<DescriptionContainer<ShareResourceDescriptionItem>, ListQueryDto> request)
    {
        controller.super(log);
        this.controller = controller;
        this.request = request;
        callback = (ListGuiCallback<DescriptionContainer<ShareResourceDescriptionItem>>) request.getCallback();
    }

    @Override
    final RequestsQueue$ModelRequest<DescriptionContainer<ShareResourceDescriptionItem>, ListQueryDto> getRequest()
    {
        return this.request;
    }

    @Override
    protected DescriptionContainer<ShareResourceDescriptionItem> doInBackground(Object[] params)
    {
        return doQuery(params);
    }

    ModelException exception = null;

    private DescriptionContainer<ShareResourceDescriptionItem> doQuery(Object[] params)
    {
        // Clearing keeps items from an earlier run out of the counts.
        results.clear();
        DescriptionContainer<ShareResourceDescriptionItem> info = new DescriptionContainer<>();
        List<ShareResourceDescriptionItem> internalList = Collections.synchronizedList(new ArrayList<ShareResourceDescriptionItem>());
        // params[0] must be a ShareResourcesQueryDto, or the cast throws.
        ShareResourcesQueryDto query = (ShareResourcesQueryDto)params[0];
        String[] links = null;
        
        // A later page without a cursor makes no request. For example, startItem 21 with no cursor
        // leaves results empty, and the container comes back with an empty list and a total count
        // of 0.
        if(query.getStartItem() == 1 
                || (query.getStartItem() > 1 && !TextUtils.isEmpty(query.getCursor())))
        {
            try 
            {
                // The share uid, cursor, file type, media type, page size and owner flag pass
                // straight to the share manager. The resources are written into results.
                links = controller.shareManager.listResources(query.getShareUid(),
                        query.getCursor(), controller.shareDtoBuilder.getFileType(query),
                        ShareDtoBuilder.getMediaType(query), query.getPageSize(),
                        results, query.isOwner());
            } 
            catch (ShareModelException e)
            {
                // failure is reported through onError
                exception = new ModelException(e.getCode(), e.getMessage(), e.getException());
                return null;
            }
        }
        
        if (results != null)
        {
            internalList.addAll(results);
            // The total count is the absolute number of the last fetched item. startItem 1 with 10
            // results gives 10.
            info.setTotalCount(query.getStartItem() + results.size() -1);
            // Converts the 1-based inclusive query range into 0-based subList bounds relative to
            // the page start.
            int startItem = query.getStartItem() - controller.calculatePageStart(query.getStartItem(), query) - 1;
            int endItem = query.getEndItem() - controller.calculatePageStart(query.getStartItem(), query);
            if (endItem >= internalList.size())
            {
                endItem = internalList.size();
            }

            // An empty range yields a fresh empty list instead of calling subList with reversed
            // bounds.
            info.setResultList(endItem > startItem ? internalList.subList(startItem,  endItem) : new ArrayList<ShareResourceDescriptionItem>());
            info.setStartItem( query.getStartItem());
            info.setEndItem(query.getEndItem());
            info.setFinalContainer(true);
            info.setFirstContainer(false);
            // links[0] becomes the next link and links[1] the previous one. Both stay unset when
            // no request was made.
            if(links != null)
            {
                info.setNextLink(links[0]);
                info.setPrevLink(links[1]);
            }                
            // An empty window reports a total count of 0.
            if(endItem <= startItem)
            {
                info.setTotalCount(0);
            }
        }

        return info;
    }

    @Override
    protected void onPostExecute(DescriptionContainer<ShareResourceDescriptionItem> result)
    {
        try
        {
            if (result == null)
            {
                // A null result always comes from the catch block, so exception is set.
                if (!callback.isCancelled())
                {
                    callback.onError(exception);
                }
            }
            else
            {
                callback.onSuccess(result);
            }
        } finally
        {
            // The finally block finishes the task even when a callback throws.
            finishTask();
        }
    }
}
