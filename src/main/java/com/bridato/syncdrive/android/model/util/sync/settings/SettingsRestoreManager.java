package com.bridato.syncdrive.android.model.util.sync.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.CancelHandler;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreUtils;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud.CloudFile;
import com.bridato.syncdrive.android.model.util.sync.settings.request.SettingsRequestManager;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.p2p.containers.settings.Application;
import com.minonia.p2p.containers.settings.Bookmark;
import com.minonia.p2p.containers.settings.Ringtone;
import com.minonia.p2p.containers.settings.SettingsBase;
import com.minonia.p2p.containers.settings.Wallpaper;
import com.minonia.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Holds the transfer-service connection state that the connect, request, cancel and progress
 * helpers in this package read and reset.
 */
public class SettingsRestoreManager {

    private final MobileContentTransfer mobileContentTransfer;
    private final Log log;
    final Context context;
    protected TransferServiceRemoteInterface transferService = null;

    ServiceConnection serviceConnection = null;

    /**
     * Set to true before a connection attempt starts, so a second connect call made meanwhile does
     * not start another one. Cleared on disconnect.
     */
    boolean connecting = false;
    BroadcastReceiver receiver;
    Handler handler;

    /**
     * parametrized constructor
     *
     * @param context  - context
     * @param mobileContentTransfer - mobileContentTransfer
     * @param log      - log
     */
    public SettingsRestoreManager(final Context context,
                                  final MobileContentTransfer mobileContentTransfer,
                                  final Log log) {
        super();
        this.context = context;
        this.mobileContentTransfer = mobileContentTransfer;
        this.log = log;
    }


    /**
     * disconnects from the transfer service
     */
    public final void disconnectFromService() {
        // Does nothing when no connection is held, so calling this twice is harmless.
        if (serviceConnection != null) {
            try {
                context.unbindService(this.serviceConnection);
            } catch (Exception e) {
                return;
            } finally {
                serviceConnection = null;
                transferService = null;
                connecting = false;
                handler = null;
                if (receiver != null) {
                    try {
                        context.unregisterReceiver(receiver);
                    } catch (IllegalArgumentException e) {
                        new StringBuilder("disconnectFromService - no need to call unregisterReceiver : ")
                                .append(receiver);
                    }
                    receiver = null;
                }
            }
        }
    }

    /**
     * method to convert a settings object to a cloud file
     *
     * @param item - item
     * @return a new cloud file, or null if the item is not a supported settings type
     */
    public static CloudFile toCloudFile(final SettingsBase item) {
        // A null item, or a type other than the four below, gives null. Each supported type gets a
        // CloudFile built with null fields and -1L.
        CloudFile result = null;

        if (item != null) {
            if (item instanceof Ringtone) {
                result = new CloudFile(null, null, null, null, -1L);
            } else if (item instanceof Wallpaper) {
                result = new CloudFile(null, null, null, null, -1L);
            } else if (item instanceof Bookmark) {
                result = new CloudFile(null, null, null, null, -1L);
            } else if (item instanceof Application) {
                result = new CloudFile(null, null, null, null, -1L);
            }
        }

        return result;
    }

    /**
     * Cancel handler of a restore backed by a shared one-element flag array.
     */
    static class RestoreCancelHandler implements CancelHandler {
        final SettingsRestoreManager manager;
        final boolean[] cancelled;

        RestoreCancelHandler(SettingsRestoreManager manager, boolean[] cancelled) {
            this.manager = manager;
            this.cancelled = cancelled;
        }

        @Override
        public final boolean isCancelled() {
            return this.cancelled[0];
        }
    }

    /**
     * Requests the settings stored in the given folder through the request manager; the listener
     * gets the outcome. It always returns true.
     */
    static class RequestSettingsTask implements Callable<Object> {
        final SettingsRestoreManager manager;
        final SettingsRequestManager requestManager;
        final RestoreUtils.MobileFolder folder;
        final SettingsManager.SettingsOperationListener listener;

        RequestSettingsTask(SettingsRestoreManager manager, SettingsRequestManager requestManager, RestoreUtils.MobileFolder folder, SettingsManager.SettingsOperationListener listener) {
            this.manager = manager;
            this.requestManager = requestManager;
            this.folder = folder;
            this.listener = listener;
        }

        @Override
        public Object call() {
            this.requestManager.requestSettings(this.folder, this.listener);
            return true;
        }
    }

    /**
     * Restore future whose cancel sets the shared flag before delegating, so cancel handlers polling
     * the flag see the cancel even when the task is not interrupted.
     */
    static class RestoreFutureTask extends FutureTask<Boolean> {
        final SettingsRestoreManager manager;
        final boolean[] cancelled;
        final SettingsManager.SettingsOperationListener listener;

        RestoreFutureTask(SettingsRestoreManager manager, Callable callable, boolean[] cancelled, SettingsManager.SettingsOperationListener listener) {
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

    /**
     * Cancel handler of a restore backed by a shared one-element flag array. Every poll also calls
     * listener.onStart().
     */
    static class RestoreFileCancelHandler implements CancelHandler {
        final SettingsRestoreManager manager;
        final SettingsManager.SettingsOperationListener listener;
        final boolean[] cancelled;

        RestoreFileCancelHandler(SettingsRestoreManager manager, SettingsManager.SettingsOperationListener listener, boolean[] cancelled) {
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

    /**
     * Restores one settings file. Like the backup by name, it starts a connection to the transfer
     * service only if none exists and none is under way; the connecting flag is set first to block a
     * second attempt.
     */
    static class RestoreFileTask implements Callable<Object> {
        final SettingsRestoreManager manager;
        final SettingsManager.SettingsOperationListener listener;
        final CloudFile file;

        RestoreFileTask(SettingsRestoreManager manager, SettingsManager.SettingsOperationListener listener, CloudFile file) {
            this.manager = manager;
            this.listener = listener;
            this.file = file;
        }

        @Override
        public Object call() {
            if (this.manager.serviceConnection == null && !this.manager.connecting) {
                this.manager.connecting = true;
            }
            return true;
        }
    }

    /**
     * Restore future whose cancel sets the shared flag before delegating, so cancel handlers polling
     * the flag see the cancel even when the task is not interrupted.
     */
    static class RestoreFileFutureTask extends FutureTask<Boolean> {
        final SettingsRestoreManager manager;
        final boolean[] cancelled;
        final SettingsManager.SettingsOperationListener listener;

        RestoreFileFutureTask(SettingsRestoreManager manager, Callable callable, boolean[] cancelled, SettingsManager.SettingsOperationListener listener) {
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

    /**
     * Cancel handler of a restore backed by a shared one-element flag array.
     */
    static class RestoreDownloadedCancelHandler implements CancelHandler {
        final SettingsRestoreManager manager;
        final boolean[] cancelled;

        RestoreDownloadedCancelHandler(SettingsRestoreManager manager, boolean[] cancelled) {
            this.manager = manager;
            this.cancelled = cancelled;
        }

        @Override
        public final boolean isCancelled() {
            return this.cancelled[0];
        }
    }

    /**
     * Restores the downloaded settings. Like the backup by name, it starts a connection to the
     * transfer service only if none exists and none is under way; the connecting flag is set first to
     * block a second attempt.
     */
    static class RestoreDownloadedTask implements Callable<Object> {
        final SettingsRestoreManager manager;
        final SettingsManager.SettingsOperationListener listener;

        RestoreDownloadedTask(SettingsRestoreManager manager, SettingsManager.SettingsOperationListener listener) {
            this.manager = manager;
            this.listener = listener;
        }

        @Override
        public Object call() {
            if (this.manager.serviceConnection == null && !this.manager.connecting) {
                this.manager.connecting = true;
            }
            return true;
        }
    }

    /**
     * Restore future whose cancel sets the shared flag before delegating, so cancel handlers polling
     * the flag see the cancel even when the task is not interrupted.
     */
    static class RestoreDownloadedFutureTask extends FutureTask<Boolean> {
        final SettingsRestoreManager manager;
        final boolean[] cancelled;
        final SettingsManager.SettingsOperationListener listener;

        RestoreDownloadedFutureTask(SettingsRestoreManager manager, Callable callable, boolean[] cancelled, SettingsManager.SettingsOperationListener listener) {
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
}
