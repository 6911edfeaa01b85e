package com.bridato.syncdrive.android.model.workers;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.minonia.android.transport.requestqueue.RequestsQueue$ModelRequest;
import com.minonia.auth.AuthModelException;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.Log;

/**
 * Describe a task to query summary url.
 *
 */
public class SummaryQueryController$SummaryQueryTask extends
        AbstractQueryController<DescriptionItem>.AbstractQueryTask<Object, Void, DescriptionContainer<DescriptionItem>> {
    /**
     * Instantiates a new summary query task.
     *
     * @param controller
     *            the controller owning this task.
     * @param log
     *            the log to use.
     * @param request
     *            the query request that describe the query to perform
     */
    public SummaryQueryController$SummaryQueryTask(SummaryQueryController controller, Log log,
                            RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, ListQueryDto> request) {
        // The task is an inner class of AbstractQueryController, so the superclass constructor
        // needs the owning controller as its outer instance.
        controller.super(log);
        this.controller = controller;
        this.request = request;
        // Unchecked cast: requests handed to this task must carry a ListGuiCallback.
        callback = (ListGuiCallback<DescriptionContainer<DescriptionItem>>) request
                .getCallback();
    }

    @Override
    final RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, ListQueryDto> getRequest() {
        return request;
    }

    @Override
    protected DescriptionContainer<DescriptionItem> doInBackground(Object... params) {
        return executeQuery(params);
    }

    /**
     * Should notify callback of new set of container.
     */
    @Override
    protected void onPostExecute(DescriptionContainer<DescriptionItem> container) {
        try {
            // A null container means either the query failed or the callback was cancelled. A
            // cancelled callback is never notified.
            if (container == null) {
                if (!callback.isCancelled()) {
                    callback.onError(lastError);
                }
            } else {
                callback.onSuccess(container);
            }
        } finally {
            // Runs even if the callback throws, so the task is always finished.
            finishTask();
        }
    }


    /**
     * To encapsulate the query logic for a content summary.
     */
    private DescriptionContainer<DescriptionItem> executeQuery(Object... params) {
        DescriptionContainer<DescriptionItem> newContainer = null;
        try {
            // The wrapper reads its list query dto from params[0].
            newContainer = new SummaryQueryController$SummaryQueryWrapper(controller).fetchSummary(params);
            // Keep the result only while the gui callback is still valid
            if (callback.isCancelled()) {
                // A cancelled callback discards the result, so onPostExecute stays silent.
                newContainer = null;
            }
        } catch (ModelException me) {
            lastError = me;
        } catch (AuthModelException me) {
            // Auth failures are rewrapped with the same code, message and cause, so onError only
            // ever receives a ModelException.
            lastError = new ModelException(me.getCode(), me.getMessage(), me.getException());
        }
        return newContainer;
    }

    /**
     * The controller owning this task.
     */
    final SummaryQueryController controller;

    /**
     * Gui callback provided in the {@link #request}.
     */
    ListGuiCallback<DescriptionContainer<DescriptionItem>> callback;

    /**
     * Last error that occurred during the query.
     */
    ModelException lastError=null;
}
