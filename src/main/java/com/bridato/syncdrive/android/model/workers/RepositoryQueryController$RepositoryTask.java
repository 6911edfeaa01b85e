/*
 * Runs an asynchronous repository query as a task of the controller's request queue. The
 * constructor takes the GUI callback from the queued request. doInBackground fetches the
 * repository list through a new RepositoryQueryWrapper. onPostExecute then hands the result to the
 * callback, or reports an error when there is none. The exception field carries a ModelException
 * from the background step to onPostExecute, and finishTask always runs last.
 */
package com.bridato.syncdrive.android.model.workers;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.minonia.android.transport.requestqueue.RequestsQueue$ModelRequest;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.Log;

public class RepositoryQueryController$RepositoryTask
        extends AbstractQueryController<DescriptionItem>.AbstractQueryTask<Object, Void, DescriptionContainer<DescriptionItem>>
{

    final RepositoryQueryController controller;

    ListGuiCallback<DescriptionContainer<DescriptionItem>> callback;

    public RepositoryQueryController$RepositoryTask(RepositoryQueryController controller, Log log,
            RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, ListQueryDto> request)
    {
        // AbstractQueryTask is an inner class of AbstractQueryController, so its constructor must
        // be called on the owning controller instance.
        controller.super(log);
        this.controller = controller;
        this.request = request;
        // This is an unchecked cast: the request must carry a ListGuiCallback of this container
        // type.
        callback = (ListGuiCallback<DescriptionContainer<DescriptionItem>>) request.getCallback();
    }

    @Override
    final RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, ListQueryDto> getRequest()
    {
        return this.request;
    }

    @Override
    protected DescriptionContainer<DescriptionItem> doInBackground(Object[] params)
    {
        return doQuery(params);
    }

    /**
     * Written only in doQuery's catch block and read in onPostExecute. An empty repository list
     * also yields a null result, and in that case onError receives a null exception.
     */
    ModelException exception = null;

    private DescriptionContainer<DescriptionItem> doQuery(Object[] params)
    {
        DescriptionContainer<DescriptionItem> info = null;
        try
        {
            RepositoryQueryController$RepositoryQueryWrapper wrapper = new RepositoryQueryController$RepositoryQueryWrapper(controller);
            info = wrapper.fetchLocalItems(params);

            // A result fetched after the callback was cancelled is dropped, so onPostExecute
            // reports nothing.
            if (callback.isCancelled())
            {
                info = null;
            }
        } catch (ModelException e)
        {
            (new Object[1])[0] = e;
            exception = e;
        }
        return info;
    }

    @Override
    protected void onPostExecute(DescriptionContainer<DescriptionItem> result)
    {
        try
        {
            // A null result means the query failed, found no repositories, or was cancelled. Only
            // the uncancelled cases reach onError.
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
            // The finally block lets the task finish even when a callback throws.
            finishTask();
        }
    }
}
