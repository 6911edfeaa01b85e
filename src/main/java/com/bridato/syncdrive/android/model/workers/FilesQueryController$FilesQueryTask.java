/*
 * Runs one queued list request in the background: the work calls FileQueryWrapper.fetchContainer
 * with the task params, and onPostExecute hands the container to the request's callback or reports
 * the stored error. A result fetched after the callback was cancelled is dropped, and the task is
 * finished in every case.
 */
package com.bridato.syncdrive.android.model.workers;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.minonia.android.transport.requestqueue.RequestsQueue$ModelRequest;
import com.minonia.auth.AuthModelException;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.Log;

public class FilesQueryController$FilesQueryTask extends AbstractQueryController<DescriptionItem>.AbstractQueryTask<Object, Void, DescriptionContainer<DescriptionItem>> {

    final FilesQueryController controller2;
    ModelException modelException = null;
    ListGuiCallback<DescriptionContainer<DescriptionItem>> callback;

    public FilesQueryController$FilesQueryTask(FilesQueryController controller, Log log, RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, ListQueryDto> request) {
        // The enclosing controller instance qualifies the superclass constructor, since
        // AbstractQueryTask is an inner class of AbstractQueryController.
        controller.super(log);
        controller2 = controller;
        this.request = request;

        // The request's callback is cast unchecked to a list callback; it is read once here and
        // reused for the cancellation checks and the result.
        callback = (ListGuiCallback<DescriptionContainer<DescriptionItem>>) request.getCallback();
    }

    @Override
    protected DescriptionContainer<DescriptionItem> doInBackground(Object... params) {
        return loadContainer(params);
    }

    private DescriptionContainer<DescriptionItem> loadContainer(Object... params) {
        DescriptionContainer<DescriptionItem> container = null;

        try {
            container = new FilesQueryController$FileQueryWrapper(controller2).fetchContainer(params);
            if (callback.isCancelled()) {
                container = null;
            }
        } catch (ModelException e) {
            modelException = e;
        } catch (AuthModelException e) {
            // Auth failures are rewrapped as ModelException with the same code, message and cause,
            // so onPostExecute has a single error type to report.
            modelException = new ModelException(e.getCode(), e.getMessage(), e.getException());
        }

        return container;
    }

    @Override
    protected void onPostExecute(DescriptionContainer<DescriptionItem> result) {

        try {

            if (result == null) {
                // A null result means either a caught exception or a cancellation; a cancelled
                // callback gets neither onError nor onSuccess.
                if (!callback.isCancelled()) {
                    callback.onError(modelException);
                }
            } else {
                Object[] typeAndResult = new Object[2];
                typeAndResult[0] = request.getParams().getTypeOfItem();
                typeAndResult[1] = result;
                callback.onSuccess(result);
            }
        } finally {
            // finishTask runs in finally so the task is released even when a callback throws.
            finishTask();
        }
    }

    @Override
    final RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, ListQueryDto> getRequest() {
        return request;
    }

}
