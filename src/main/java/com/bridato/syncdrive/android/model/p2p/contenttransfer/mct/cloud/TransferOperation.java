/*
 * Base for one transfer carried out by a FileAction, with threads coordinated through a shared
 * lock and volatile flags. StartTransferTask calls the subclass's startTransfer and then sets
 * ready, and the subclasses' cancel methods check ready before acting. FileActionStateListener
 * records outcomes: onResult and onInput store the result, set actionDone and notify lock.
 * shouldConfirm clears actionDone and notifies.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.minonia.containers.DescriptionItem;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager;

import java.lang.ref.WeakReference;

public abstract class TransferOperation implements Constants {

    /**
     * Must be assigned before the listener or cancel uses it, because synchronizing on null throws
     * NullPointerException.
     */
    protected Object lock;
    protected volatile boolean ready;
    /**
     * actionDone and actionResult are written under lock and are volatile, so reads outside the
     * lock see the latest values.
     */
    protected volatile boolean actionDone;
    protected volatile Object actionResult;
    protected FileActionListener actionListener;
    /**
     * Held weakly, so get() can return null once the callback has been collected.
     */
    protected WeakReference<RemoteStorageManager.TransferCallback> callback;
    protected SyncListener syncListener;

    public abstract void cancel();

    protected abstract void startTransfer(DescriptionItem item);

    static class StartTransferTask implements Runnable {
        DescriptionItem item;
        TransferOperation operation;

        @Override
        public void run() {
            operation.startTransfer(item);
            // ready is set only after startTransfer returns; if startTransfer throws, ready stays
            // false and cancel ignores the operation.
            operation.ready = true;
        }
    }

    static class FileActionStateListener implements FileActionListener {
        TransferOperation operation;

        @Override
        public final boolean onResult(FileAction action, Object result) {
            synchronized (operation.lock) {
                operation.actionDone = true;
                // The result is stored before notifyAll, so a woken thread reads it along with
                // actionDone.
                operation.actionResult = result;
                operation.lock.notifyAll();
            }
            return false;
        }

        @Override
        public final boolean shouldConfirm(FileAction fileAction) {
            synchronized (operation.lock) {
                // Clears actionDone and wakes waiters, so any thread waiting for a result keeps
                // waiting.
                operation.actionDone = false;
                operation.lock.notifyAll();
            }
            return false;
        }

        @Override
        public final boolean onInput(FileAction action, String input) {
            // The input string is recorded as the action's result.
            return onResult(action, (Object) input);
        }

        @Override
        public final void onProgress(FileAction action, long progress, long max) {
            Object[] args = new Object[2];
            args[0] = Long.valueOf(progress);
            args[1] = Long.valueOf(max);
            // The field is read once into a local, so the null check and get() use the same
            // reference.
            WeakReference<RemoteStorageManager.TransferCallback> callback = operation.callback;
            if (callback != null) {
                callback.get();
            }
        }
    }
}
