package com.bridato.syncdrive.android.model.datalayer.gui.callback;

import com.minonia.storage.file.Status;
import com.minonia.storage.listeners.ProgressListener;

/**
 * Progress listener for transfers that also receives chunk references and a completion signal.
 */
public interface TransportCallback extends ProgressListener {

    public void onProgress(int percentage);
    public void onChunk(ChunkRef chunkRef);

    /**
     * Redeclared from ProgressListener, taking the storage Status object.
     */
    @Override
    public void onStatusChanged(final Status status);
    public void onComplete();

}
