/*
 * Runs one queued playlist query for a PlaylistQueryController and delivers the outcome to the
 * request's list callback. fetchContainer maps the ListQueryDto to API parameters, asks the
 * controller's queryContainer for the page, may store that page in the list cache, and slices it
 * down to the requested start and end items. On failure it returns null and leaves the error in
 * the exception field. onPostExecute then sends a null result to onError and any other result to
 * onSuccess, and calls finishTask in every case.
 */
package com.bridato.syncdrive.android.model.workers;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.minonia.android.transport.requestqueue.RequestsQueue$ModelRequest;
import com.minonia.auth.AuthModelException;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistQueryController$PlaylistQueryTask extends AbstractQueryController<DescriptionItem> .AbstractQueryTask<Object, Void, DescriptionContainer<DescriptionItem>> {

    final PlaylistQueryController controller3;
    /**
     * Raw page returned by queryContainer. This container is the one written to the cache, not the
     * sliced container handed to the callback.
     */
    DescriptionContainer<DescriptionItem> result = null;
    /**
     * Set only on the failure paths of fetchContainer, and read by onPostExecute when the result
     * is null.
     */
    ModelException exception = null;
    ListGuiCallback<DescriptionContainer<DescriptionItem>> callback;

    @Override
    protected DescriptionContainer<DescriptionItem> doInBackground(Object... params) {
        return fetchContainer(params);
    }

    @Override
    protected void onPostExecute(DescriptionContainer<DescriptionItem> result) {
        DescriptionContainer<DescriptionItem> finalContainer = result;
        try {
            if (finalContainer == null) {
                // A cancelled callback receives no error, but a non-null container is still passed
                // to onSuccess after cancellation.
                if (!this.callback.isCancelled()) {
                    this.callback.onError(this.exception);
                }
            } else {
                (this.callback).onSuccess(finalContainer);
            }


        } finally {
            // In a finally block so finishTask still runs when onError or onSuccess throws.
            finishTask();
        }
    }

    public PlaylistQueryController$PlaylistQueryTask(PlaylistQueryController controller,
                                                Log log,
                                                     RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, ListQueryDto> request) {
        // Qualified superclass constructor call: AbstractQueryTask is an inner class of
        // AbstractQueryController, so this binds the task to the given controller instance.
        controller.super(log);
        this.controller3 = controller;
        this.request = request;
        // Unchecked cast; a request whose callback is not a ListGuiCallback fails here with a
        // ClassCastException.
        this.callback = (ListGuiCallback<DescriptionContainer<DescriptionItem>>) this.request.getCallback();
    }

    @Override
    final RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, ListQueryDto> getRequest() {
        return this.request;
    }

    private DescriptionContainer<DescriptionItem> fetchContainer(Object[] params) {
        DescriptionContainer<DescriptionItem> finalContainer =
                new DescriptionContainer<>();
        List<DescriptionItem> resultList = Collections
                .synchronizedList(new ArrayList<DescriptionItem>());
        // Only the first parameter is read, and it must be a ListQueryDto.
        ListQueryDto queryDto = (ListQueryDto) params[0];

        PlaylistDefinitionParameters apiQueryDto = this.controller3.queryMapper
                .toPlaylistDefinitionParameters(queryDto);

        try {

            this.result = this.controller3
                    .queryContainer(apiQueryDto, queryDto);
            // The cache key is mapped again from queryDto because queryContainer changes
            // apiQueryDto through setStart, setType and setSort.
            if (!callback.isCancelled() && this.controller3.shouldUseCache(queryDto)) {
            this.controller3.listCacheManager
                    .putDescriptionContainer(this.controller3.queryMapper
                            .toPlaylistDefinitionParameters(queryDto), this.result);
            }


        } catch (ModelException e) {
            exception = e;
            Object[] errorArgs = new Object[1];
            errorArgs[0] = e;

            return null;
        } catch (AuthModelException e) {
            // Rewrapped with the same code, message and cause so onPostExecute only ever handles a
            // ModelException.
            exception = new ModelException(e.getCode(), e.getMessage(),
                    e.getException());
            return null;
        }

        this.result.setStartItem(queryDto.getStartItem());
        this.result.setEndItem(queryDto.getEndItem());

        resultList.addAll(this.result.getResultList());

        finalContainer.setTotalCount(this.result.getTotalCount());

        // The same page-relative offsets as the cache path. The start and end are clamped to the
        // page size below.
        int startOffset = queryDto.getStartItem()
                - this.controller3.calculatePageStart(
                queryDto.getStartItem(), queryDto) - 1;
        // Example: if calculatePageStart returns 20 for start item 21 and end item 40, startOffset
        // is 21 - 20 - 1 = 0 and endOffset is 40 - 20 = 20, which selects the whole 20-item page.
        int endOffset = queryDto.getEndItem()
                - this.controller3
                .calculatePageStart(queryDto.getStartItem(), queryDto);

        Object[] offsetArgs = new Object[2];
        offsetArgs[0] = startOffset;
        offsetArgs[1] = endOffset;
        // Clamping both offsets to the list size keeps subList from throwing on a short last page;
        // a start equal to the size gives an empty slice.
        if (endOffset >= resultList.size()) {
            endOffset = resultList.size();
            Object[] endArgs = new Object[1];
            endArgs[0] = endOffset;

        }
        if (startOffset > resultList.size()) {
            startOffset = resultList.size();
        }
        finalContainer.setResultList(resultList.subList(startOffset,
                endOffset));

        finalContainer.setStartItem(queryDto.getStartItem());
        finalContainer.setEndItem(queryDto.getEndItem());

        finalContainer.setFinalContainer(true);
        finalContainer.setFirstContainer(false);

        // An empty slice reports a total count of 0, even when the server reported more items.
        if (endOffset <= startOffset) {
            finalContainer.setTotalCount(0);
        }
        // The uid comes from queryDto.hashCode(), the same value the cache path in query assigns.
        finalContainer.setUid(queryDto.hashCode());

        return finalContainer;


    }
}
