/*
 * Runs a share listing as a task of the controller's request queue. doQuery asks the share manager
 * for all shares matching the query's share definition. It copies them into a synchronized list
 * and exposes only the window between the query's start and end items, with the total count and a
 * reload flag. A ShareModelException becomes a ModelException held in a field. doQuery then
 * returns null, which onPostExecute turns into onError. Any non-null container goes to onSuccess,
 * and finishTask runs afterwards in every case.
 */
package com.bridato.syncdrive.android.model.workers;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareQueryDto;
import com.minonia.android.transport.requestqueue.RequestsQueue$ModelRequest;
import com.minonia.cloudshare.ShareModelException;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.containers.DescriptionContainer;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareQueryController$ShareQueryTask
        extends AbstractQueryController<ShareDescriptionItem>.AbstractQueryTask<Object, Void, DescriptionContainer<ShareDescriptionItem>>
{
    final ShareQueryController controller;

    ListGuiCallback<DescriptionContainer<ShareDescriptionItem>> callback;

    /**
     * Holds the list from the latest listShares call.
     */
    List<ShareDescriptionItem> results = null;

    public ShareQueryController$ShareQueryTask(ShareQueryController controller, Log log,
            RequestsQueue$ModelRequest<DescriptionContainer<ShareDescriptionItem>, ListQueryDto> request)
    {
        controller.super(log);
        this.controller = controller;
        this.request = request;
        callback = (ListGuiCallback<DescriptionContainer<ShareDescriptionItem>>) request.getCallback();
    }

    @Override
    final RequestsQueue$ModelRequest<DescriptionContainer<ShareDescriptionItem>, ListQueryDto> getRequest()
    {
        return this.request;
    }

    @Override
    protected DescriptionContainer<ShareDescriptionItem> doInBackground(Object[] params)
    {
        return doQuery(params);
    }

    /**
     * Set only when listShares throws, which is the only case in which doQuery returns null.
     */
    ModelException exception = null;

    private DescriptionContainer<ShareDescriptionItem> doQuery(Object[] params)
    {
        DescriptionContainer<ShareDescriptionItem> info = new DescriptionContainer<>();
        List<ShareDescriptionItem> internalList = Collections.synchronizedList(new ArrayList<ShareDescriptionItem>());
        // The request is typed with ListQueryDto, but params[0] must be a ShareQueryDto or the
        // cast throws.
        ShareQueryDto query = (ShareQueryDto)params[0];

        try
        {
            // A ShareModelException returns null, which onPostExecute delivers through onError.
            results = controller.shareManager.listShares(query.getShareDefinitionParameters());
        }
        catch(ShareModelException e)
        {
            exception = new ModelException(e.getCode(), e.getMessage(), e.getException());
            return null;
        }
        if (results != null)
        {
            internalList.addAll(results);
            // The total count is the absolute number of the last fetched item. startItem 1 with 25
            // results gives 25, and startItem 21 with 25 results gives 45.
            info.setTotalCount(query.getStartItem() + results.size() -1);
            // Converts the 1-based inclusive query range into 0-based subList bounds relative to
            // the page start.
            int startItem = query.getStartItem() - controller.calculatePageStart(query.getStartItem(), query) - 1;
            int endItem = query.getEndItem() - controller.calculatePageStart(query.getStartItem(), query);
            if (endItem >= internalList.size())
            {
                endItem = internalList.size();
            }
            // Keeps subList from receiving a start bound above its end. If calculatePageStart
            // gives 0, startItem 31 against 25 items yields start 25 and end 25, an empty view.
            if (startItem > endItem)
            {
                startItem = endItem;
            }

            // This compares the absolute end item with the fetched count. End item 20 with 25
            // fetched items sets needToReload to true, and end item 30 sets it to false.
            if(query.getEndItem() >= internalList.size())
            {
                info.setNeedToReload(false);
            }
            else
            {
                info.setNeedToReload(true);
            }

            // The result list is a view into the synchronized copy of the results.
            info.setResultList(internalList.subList(startItem,  endItem));
            info.setStartItem( query.getStartItem());
            info.setEndItem(query.getEndItem());
            info.setFinalContainer(true);
            info.setFirstContainer(false);
            // An empty window reports a total count of 0.
            if(endItem <= startItem)
            {
                info.setTotalCount(0);
            }
        }

        // When listShares returns null, the container is still non-null, but no list, counts or
        // flags are set, and it goes to onSuccess.
        return info;
    }

    @Override
    protected void onPostExecute(DescriptionContainer<ShareDescriptionItem> result)
    {
        try
        {
            // A null result here always comes from a ShareModelException, so exception is set.
            if (result == null)
            {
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
