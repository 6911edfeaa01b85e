/*
 * Uploads one DescriptionItem. It wraps the item in a single-item DescriptionContainer bundle and
 * executes the sync FileAction from SyncListener, reporting through the inherited actionListener.
 * cancel follows the download version, but acts on the UploadQueue.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import android.os.Bundle;

import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;

import java.util.ArrayList;

import javax.inject.Provider;

public class UploadTransferOperation extends TransferOperation {

    private Provider<UploadQueue> uploadQueueProvider;

    @Override
    public final void cancel() {
        // Before ready is set, cancel does nothing; once set, it cancels all active uploads and
        // wakes threads waiting on lock.
        if (ready) {
            final UploadQueue uploadQueue = uploadQueueProvider.get();
            if (uploadQueue.isTransferActive()) {
                uploadQueue.cancelAll();
            }
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    @Override
    protected final void startTransfer(DescriptionItem descriptionItem) {
        final FileAction fileAction = syncListener.getFileActionForSync(false);
        final Bundle bundle = new Bundle();
        final DescriptionContainer modelRef = new DescriptionContainer();
        final ArrayList<DescriptionItem> modelList = new ArrayList<DescriptionItem>();
        modelList.add(descriptionItem);
        modelRef.setResultList(modelList);
        // Unlike the download path, the bundle carries only the description container.
        bundle.putSerializable("description_container", modelRef);
        fileAction.execute(bundle, actionListener);
    }

}
