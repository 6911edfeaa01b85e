/*
 * Tracks a connection to a content transfer service and turns progress broadcasts into calls on a
 * settings operation listener. A ProgressBroadcastReceiver posts each broadcast's progress bundle
 * to the manager's Handler, and ProgressMessageCallback reads the item status from it. On
 * completion or error that callback notifies the listener and unregisters the receiver. The future
 * tasks and cancel handlers for backups share cancellation through a one-element boolean array:
 * cancel sets it and isCancelled reads it. disconnectFromService resets all shared connection
 * state, so the handler must be set again before any broadcast arrives.
 */
package com.bridato.syncdrive.android.model.util.sync.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.CancelHandler;
import com.bridato.syncdrive.android.model.util.sync.settings.request.SettingsRequestManager;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer$ServiceConnectionListener;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.containers.Status$Statuses;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class SettingsBackupManager {

    /**
     * Remote interface to the transfer service; disconnectFromService clears it.
     */
    protected TransferServiceRemoteInterface transferService = null;

    /**
     * Receives progress messages posted by ProgressBroadcastReceiver; it is null after
     * disconnectFromService, and onReceive dereferences it without a check.
     */
    Handler handler;

    /**
     * Currently registered progress receiver, or null; each unregister path sets it to null, so a
     * later path will not try to unregister it a second time.
     */
    BroadcastReceiver progressReceiver;

    ServiceConnection serviceConnection = null;

    /**
     * True while a connection attempt is pending; BackupByNameTask checks it so a second attempt
     * does not start while the first is still under way.
     */
    boolean connecting = false;

    final Context context;
    private final Log log;
    private final MobileContentTransfer contentTransfer;

    public SettingsBackupManager(Context context, MobileContentTransfer contentTransfer, Log log) {

        this.context = context;
        this.contentTransfer = contentTransfer;
        this.log = log;
    }

    /**
     * Disconnect from the Transfer Service. This is async call that uses unbindService.
     */
    public final void disconnectFromService() {
        // With no stored connection there is nothing to unbind, and the receiver is left as it is.
        if (null != serviceConnection) {
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
               // The finally block still runs after this return, so all state is reset even when
               // unbindService throws.
               return;
            } finally {
                serviceConnection = null;
                transferService = null;
                connecting = false;
                handler = null;
                if (progressReceiver != null) {
                    try {
                        // Android throws IllegalArgumentException when the receiver is not
                        // registered; that case is caught and the field is cleared anyway.
                        context.unregisterReceiver(progressReceiver);
                    } catch (IllegalArgumentException e) {
                        new StringBuilder("disconnectFromService - no need to call unregisterReceiver : ").append(progressReceiver);
                    }
                    progressReceiver = null;
                }
            }
        }
    }

    public final Settings getSettings() {
        new BackupContentProgress(this);
        return null;
    }

    static class BackupCancelHandler implements CancelHandler {
        final SettingsBackupManager manager;
        final SettingsManager.SettingsOperationListener listener;
        /**
         * One-element array shared with the matching future task, so a cancel made there is seen
         * here.
         */
        final boolean[] cancelled;

        BackupCancelHandler(SettingsBackupManager manager, SettingsManager.SettingsOperationListener listener, boolean[] cancelled) {
            super();
            this.manager = manager;
            this.listener = listener;
            this.cancelled = cancelled;
        }

        @Override
        public final boolean isCancelled() {
            // Calls listener.onStart() on every poll, then reports the shared cancel flag.
            this.listener.onStart();
            return this.cancelled[0];
        }
    }

    static class StoreSettingsTask implements Callable<Object> {
        final SettingsBackupManager manager;
        final SettingsRequestManager requestManager;
        final SettingsManager.SettingsOperationListener listener;
        final Settings settings;

        StoreSettingsTask(SettingsBackupManager manager, SettingsRequestManager requestManager, SettingsManager.SettingsOperationListener listener, Settings settings) {
            super();
            this.manager = manager;
            this.requestManager = requestManager;
            this.listener = listener;
            this.settings = settings;
        }

        @Override
        public Object call() {
            // Runs the store request on the thread that runs the FutureTask; if storeSettings
            // throws, FutureTask records the exception as the task's failure instead of true.
            this.requestManager.storeSettings(this.listener, this.settings);
            return true;
        }
    }

    static class BackupFutureTask extends FutureTask<Boolean> {
        final SettingsBackupManager manager;
        final boolean[] cancelled;
        final SettingsManager.SettingsOperationListener listener;

        BackupFutureTask(SettingsBackupManager manager, Callable callable, boolean[] cancelled, SettingsManager.SettingsOperationListener listener) {
            super(callable);
            this.manager = manager;
            this.cancelled = cancelled;
            this.listener = listener;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Sets the shared flag before the normal FutureTask cancel, so the cancel handler
            // reports the cancel even if the task is already running.
            this.cancelled[0] = true;
            this.listener.onStart();
            return super.cancel(mayInterruptIfRunning);
        }
    }

    static class BackupByNameCancelHandler implements CancelHandler {
        final SettingsBackupManager manager;
        final SettingsManager.SettingsOperationListener listener;
        final boolean[] cancelled;

        BackupByNameCancelHandler(SettingsBackupManager manager, SettingsManager.SettingsOperationListener listener, boolean[] cancelled) {
            super();
            this.manager = manager;
            this.listener = listener;
            this.cancelled = cancelled;
        }

        @Override
        public final boolean isCancelled() {
            this.listener.onStart();
            return this.cancelled[0];
        }
    }

    static class BackupByNameTask implements Callable<Object> {
        final SettingsBackupManager manager;
        final SettingsManager.SettingsOperationListener listener;
        final String value;

        BackupByNameTask(SettingsBackupManager manager, SettingsManager.SettingsOperationListener listener, String value) {
            super();
            this.manager = manager;
            this.listener = listener;
            this.value = value;
        }

        @Override
        public Object call() {
            // A connection attempt starts only when none exists and none is pending; in every case
            // the task reports true.
            if (this.manager.serviceConnection == null && !this.manager.connecting) {
                this.manager.connecting = true;
                new BackupServiceConnectionListener(this.manager, this.listener, this.value);
            }
            return true;
        }
    }

    static class BackupByNameFutureTask extends FutureTask<Boolean> {
        final SettingsBackupManager manager;
        final boolean[] cancelled;
        final SettingsManager.SettingsOperationListener listener;

        BackupByNameFutureTask(SettingsBackupManager manager, Callable callable, boolean[] cancelled, SettingsManager.SettingsOperationListener listener) {
            super(callable);
            this.manager = manager;
            this.cancelled = cancelled;
            this.listener = listener;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            this.cancelled[0] = true;
            this.listener.onStart();
            return super.cancel(mayInterruptIfRunning);
        }
    }

    static class BackupServiceConnectionListener implements MobileContentTransfer$ServiceConnectionListener {
        final SettingsBackupManager manager;
        final SettingsManager.SettingsOperationListener listener;
        final String value;

        BackupServiceConnectionListener(SettingsBackupManager manager, SettingsManager.SettingsOperationListener listener, String value) {
            super();
            this.manager = manager;
            this.listener = listener;
            this.value = value;
        }
    }

    static class ProgressBroadcastReceiver extends BroadcastReceiver {
        /**
         * Set from outside, as there is no constructor; a non-empty action sends message code 246
         * and an empty one sends 245.
         */
        String action;

        /**
         * Must be set, with a non-null handler, before the receiver is registered, since onReceive
         * reads manager.handler directly.
         */
        SettingsBackupManager manager;

        @Override
        public void onReceive(Context context, Intent intent) {
            // 246: upload progress, 245: plain progress
            if (!TextUtils.isEmpty(this.action)) {
                Message message = this.manager.handler.obtainMessage(246);
                // The "progress" bundle extra becomes the message data, where
                // ProgressMessageCallback looks up "item_status".
                message.setData(intent.getBundleExtra("progress"));
                this.manager.handler.sendMessage(message);
            } else {
                Message message = this.manager.handler.obtainMessage(245);
                message.setData(intent.getBundleExtra("progress"));
                this.manager.handler.sendMessage(message);
            }
        }
    }

    // call back that handle the progress messages
    static class ProgressMessageCallback implements Handler.Callback {
        SettingsManager.SettingsOperationListener listener;
        SettingsBackupManager manager;

        @Override
        public boolean handleMessage(Message msg) {
            // Stays false for unknown codes, so the Handler can process those messages itself;
            // codes 245 and 246 return true.
            boolean handled = false;
            switch (msg.what) {
                case 245:
                    handled = true;
                    Bundle statusBundle = msg.getData();
                    // Status is read as a Serializable; a bundle without it is still marked
                    // handled but has no effect.
                    Status status = (Status) statusBundle.getSerializable("item_status");
                    if (status != null) {
                            // Statuses other than complete and error, such as progress updates,
                            // cause no listener call and leave the receiver registered.
                            if (status.getStatus() == Status$Statuses.complete) {
                                if (listener != null) {
                                    listener.onResult(statusBundle);
                                }
                                if (this.manager.progressReceiver != null) {
                                    try {
                                        this.manager.context.unregisterReceiver(this.manager.progressReceiver);
                                    } catch (IllegalArgumentException e) {
                                        new StringBuilder("updateProgress - complete no need to call unregisterReceiver : ").append(this.manager.progressReceiver);
                                    }
                                    this.manager.progressReceiver = null;
                                }
                            } else if (status.getStatus() == Status$Statuses.error) {
                                if (listener != null) {

                                    // Errors are reported to the listener with code 7, whatever
                                    // caused them.
                                    listener.onError(7);
                                }
                                if (this.manager.progressReceiver != null) {
                                    try {
                                        this.manager.context.unregisterReceiver(this.manager.progressReceiver);
                                    } catch (IllegalArgumentException e) {
                                        new StringBuilder("updateProgress - error. no need to call unregisterReceiver : ").append(this.manager.progressReceiver);
                                    }
                                    this.manager.progressReceiver = null;
                                }
                            }

                    }
                    break;

                // Handled the same way as 245, with different text in the messages built in the
                // catch blocks.
                case 246:
                    handled = true;
                    Bundle statusBundle2 = msg.getData();
                    Status status2 = (Status) statusBundle2.getSerializable("item_status");
                    if (status2 != null) {
                        if (status2.getStatus() == Status$Statuses.complete) {
                            if (listener != null) {
                                listener.onResult(statusBundle2);
                            }
                            if (this.manager.progressReceiver != null) {
                                try {
                                    this.manager.context.unregisterReceiver(this.manager.progressReceiver);
                                } catch (IllegalArgumentException e) {
                                    new StringBuilder("upload content completed - no need to call unregisterReceiver : ").append(this.manager.progressReceiver);
                                }
                                this.manager.progressReceiver = null;
                            }
                        } else if (status2.getStatus() == Status$Statuses.error) {//error
                            if (listener != null) {
                                listener.onError(7);
                            }
                            if (this.manager.progressReceiver != null) {
                                try {
                                    this.manager.context.unregisterReceiver(this.manager.progressReceiver);
                                } catch (IllegalArgumentException e) {
                                    new StringBuilder("upload content error - no need to call unregisterReceiver : ").append(this.manager.progressReceiver);
                                }
                                this.manager.progressReceiver = null;
                            }
                        }

                    }
                // Case 246 has no break and falls through to here, which only breaks, so handled
                // stays true.
                default:
                    break;
            }
            return handled;
        }
    }

    /**
     * Content progress object tied to this manager; getSettings creates one and then returns null.
     */
    static class BackupContentProgress implements ContentProgress {
        final SettingsBackupManager manager;

        BackupContentProgress(SettingsBackupManager manager) {
            super();
            this.manager = manager;
        }

    }
}
