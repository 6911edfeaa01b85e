/*
 * Holds a queued model request together with the Future and callable created for it, so the three
 * can be tracked as one unit. Equality and hashing depend only on the request. Two params objects
 * for equal requests therefore collide in a set or map even when their futures or callables
 * differ.
 */
package com.bridato.syncdrive.android.model.transport;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.android.transport.requestqueue.RequestsQueue$ModelRequest;

import java.util.concurrent.Future;

class AdHocDownloader$RequestParams {
    final Future<RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle>> future;
    final AdHocDownloader.AdHocDownloadCallable<RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle>> callable;
    final RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle> request;

    public AdHocDownloader$RequestParams(RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle> modelRequest, Future<RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle>> future, AdHocDownloader.AdHocDownloadCallable<RequestsQueue$ModelRequest<Path, AdHocDownloader$AdHocDownloadBundle>> adHocDownloadCallable) {
        this.request = modelRequest;
        this.future = future;
        this.callable = adHocDownloadCallable;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AdHocDownloader$RequestParams) {
            return this.request.equals(((AdHocDownloader$RequestParams) o).request);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // This matches equals, since both delegate to request. Neither method checks it for null.
        return this.request.hashCode();
    }
}
