package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.minonia.containers.DescriptionItem;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;

import java.lang.ref.WeakReference;

/**
 * Shared state for one transfer. lock guards actionDone and actionResult, and ready turns true
 * only once startTransfer has returned.
 */
public abstract class TransferOperation implements Constants {

    protected Object lock;
    protected volatile boolean ready;
    protected volatile boolean actionDone;
    protected volatile Object actionResult;
    protected FileActionListener actionListener;
    /**
     * Held weakly, so this operation does not keep the SDK callback alive.
     */
    protected WeakReference<RemoteStorageManager.TransferCallback> callback;
    protected SyncListener syncListener;

    public abstract void cancel();

    protected abstract void startTransfer(DescriptionItem item);

}
