package com.bridato.syncdrive.android.model.transport;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentQueryResponse;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;

// Handles the result of the existence check for the head of the queue.
class DownloadQueue$2 extends AbstractGuiCallback {
    final DownloadQueue downloadQueue;

    @Override
    public final void onSuccess(Object obj) {
        ContentQueryResponse r = (ContentQueryResponse) obj;
        if(downloadQueue.existenceTask != null) {
            downloadQueue.sessionTransferData.addExistingCallTime(downloadQueue.existenceTask.getCallDuration());
        }

        if(!downloadQueue.contentQueryCallback.isCancelled()) {
            if(r != null) {
                if(r.getLocation() != ContentQueryResponse.Location.NONE) {
                    downloadQueue.handleDownloadPath(r.getLocalPath());
                } else if (r.getItem() != null && !downloadQueue.isTablet) {
                    downloadQueue.localCacheValidator = downloadQueue.localCacheValidatorFactory.create(downloadQueue, -1);
                    downloadQueue.localCacheValidator.setLocalPathOnly(true);
                    downloadQueue.localCacheValidator.validate(r.getItem());
                } else {
                    downloadQueue.releaseCurrentTask();
                    downloadQueue.startDownload();
                }
            } else {
                downloadQueue.releaseCurrentTask();
                downloadQueue.startDownload();
            }
        }
    }

    public final void onLoaded(Object result) {

    }

    @Override
    public final boolean onError(final Exception e) {
        if(downloadQueue.existenceTask != null) {
            downloadQueue.sessionTransferData.addExistingCallTime(downloadQueue.existenceTask.getCallDuration());
        }

        downloadQueue.handleDownloadPath(null);
        return true;
    }

    DownloadQueue$2(DownloadQueue downloadQueue) {
        this.downloadQueue = downloadQueue;
    }
}
