package com.bridato.syncdrive.android.model.gui.description.local;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.LocalDataEndPointImpl;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.minonia.android.transport.requestqueue.OnRequestDoneListener;
import com.minonia.android.transport.requestqueue.RequestsQueue$ModelRequest;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;

/** Hands out a fresh BackgroundLocalTaskHandler per request. */
public interface BackgroundLocalTaskHandlerFactory {

    BackgroundLocalTaskHandler createHandler();

    /** A handler whose list tasks tell the listener when the queued request is done. */
    BackgroundLocalTaskHandler createHandler(
            OnRequestDoneListener<DescriptionContainer<DescriptionItem>, LocalDataEndPointImpl.LocalModelRequestParam<QueryDto>> listener,
            RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalDataEndPointImpl.LocalModelRequestParam<QueryDto>> request);

    /** The handler of a request that the endpoint's queue runs: the same as createHandler(listener, request). */
    BackgroundLocalTaskHandler getQueuedTaskHandler(
            OnRequestDoneListener<DescriptionContainer<DescriptionItem>, LocalDataEndPointImpl.LocalModelRequestParam<QueryDto>> listener,
            RequestsQueue$ModelRequest<DescriptionContainer<DescriptionItem>, LocalDataEndPointImpl.LocalModelRequestParam<QueryDto>> request);
}
