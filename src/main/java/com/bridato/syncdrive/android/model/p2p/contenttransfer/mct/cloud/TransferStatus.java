/*
 * Holds the shared transfer state: a stopped flag and the current transfer and cloud operations.
 * It keeps transfer notifications in step with that state. The first updateNotifications call
 * binds TransferService, and isServiceConnected then returns the service's isComplete(). While not
 * stopped, with the service reporting true and the network check passing, StatusCheckTask runs on
 * the main-thread handler every 500 ms. It reschedules itself until one of those conditions fails;
 * notifications are cleared when stopped, when the service reports false, and when the network
 * check fails.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.minonia.mct.sdk.content.transfer.TransferService;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer$ServiceConnectionListener;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TransferStatus {

    private final Handler handler;
    private final Log log;
    private final NotificationCreator notificationCreator;
    private final Context context;
    private final ConnectivityState connectivityState;
    private final MobileContentTransfer mobileContentTransfer;

    /**
     * Written by setStopped and read by updateNotifications and StatusCheckTask, possibly on
     * different threads, so it is volatile.
     */
    volatile boolean stopped;
    volatile TransferOperation currentOperation;
    private volatile CloudOperation currentCloudOperation;
    private TransferServiceRemoteInterface serviceInterface;
    private ServiceConnection serviceConnection;
    private boolean enabled = true;

    /**
     * A single Runnable instance, so removeCallbacks removes exactly the check that was posted.
     */
    private final Runnable checkRunnable = new StatusCheckTask(this);
    /**
     * Set before binding, so this instance requests a bind at most once, even after
     * onServiceDisconnected.
     */
    private boolean connectionRequested;

    @Inject
    public TransferStatus(Context context, MobileContentTransfer mobileContentTransfer, Log log, NotificationCreator notificationCreator, ConnectivityState connectivityState) {
        handler = new Handler(Looper.getMainLooper());
        this.log = log;
        this.notificationCreator = notificationCreator;
        this.connectivityState = connectivityState;
        this.context = context;
        this.mobileContentTransfer = mobileContentTransfer;
    }

    public final void cancelOperations() {
        // A local copy, so a concurrent reset of the field between the null check and cancel
        // cannot cause a NullPointerException.
        final TransferOperation operation = currentOperation;
        if (operation != null) {
            operation.cancel();
            currentOperation = null;
        }
        final CloudOperation cloudOperation = currentCloudOperation;
        if (cloudOperation != null) {
            cloudOperation.cancel();
            currentCloudOperation = null;
        }
        updateNotifications();
    }

    final void updateNotifications() {
        if (serviceConnection == null && !connectionRequested) {
            connectionRequested = true;
            final StatusServiceConnectionListener listener = new StatusServiceConnectionListener(this);
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // the service runs in this process: its binder is the interface itself
                    serviceInterface = service == null ? null : (TransferServiceRemoteInterface) service
                            .queryLocalInterface(TransferServiceRemoteInterface.class.getName());
                    listener.onServiceConnected();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    serviceInterface = null;
                }
            };
            // BIND_AUTO_CREATE starts the service if needed. The connection arrives later, so on
            // this first call serviceInterface is still null and the branch below clears
            // notifications.
            context.bindService(new Intent(context, TransferService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
        Object[] args = new Object[3];
        args[0] = Boolean.valueOf(stopped);
        args[1] = currentOperation;
        args[2] = Boolean.valueOf(isServiceConnected());
        // Either stopping or a service that does not report isComplete() clears notifications and
        // the pending check.
        if (stopped || !isServiceConnected()) {
            clearNotifications();
        } else if (!isDisconnected() && this.enabled) {
            if (currentOperation != null) {
                int notificationId;
                if (currentOperation instanceof UploadTransferOperation) {
                    // Upload operations map to 15612 and all others to 15613; clearNotifications
                    // handles the same two ids.
                    notificationId = 15612;
                } else {
                    notificationId = 15613;
                }
                notificationCreator.cancelNotification(notificationId);
            }
            // The pending check is removed before a new one is posted, so repeated updates leave
            // only one check queued.
            cancelScheduledCheck();
            scheduleCheck();
        }
    }

    final boolean isServiceConnected() {
        try {
            // Returns false when unbound or when the remote call throws RemoteException.
            return serviceInterface != null ? serviceInterface.isComplete() : false;
        } catch (RemoteException e) {
            return false;
        }
    }

    final boolean isDisconnected() {
        int type = connectivityState.getNetworkType();
        // Network types -1 and 1 both count as disconnected, and notifications are cleared as a
        // side effect.
        if (type == -1 || type == 1) {
            clearNotifications();
            return true;
        }
        return false;
    }

    /**
     * Stops the periodic check and then calls updateNotification for both ids.
     */
    final void clearNotifications() {
        cancelScheduledCheck();
        notificationCreator.updateNotification(15612);
        notificationCreator.updateNotification(15613);
    }

    final void scheduleCheck() {
        // Runs the check on the main looper 500 ms later.
        handler.postDelayed(checkRunnable, 500);
    }

    private void cancelScheduledCheck() {
        handler.removeCallbacks(checkRunnable);
    }

    /**
     * Only writes the flag; the next updateNotifications or check run acts on it.
     */
    final void setStopped(boolean stopped) {
        final Object[] args = new Object[1];
        args[0] = Boolean.TRUE;
        this.stopped = stopped;
    }

    static class StatusCheckTask implements Runnable {
        final TransferStatus status;

        StatusCheckTask(TransferStatus status) {
            this.status = status;
        }

        @Override
        public void run() {
            Object[] args = new Object[3];
            args[0] = Boolean.valueOf(status.stopped);
            args[1] = status.currentOperation;
            args[2] = Boolean.valueOf(status.isServiceConnected());
            // Same stop condition as updateNotifications, but without the enabled check and
            // without cancelling a notification for the current operation.
            if (status.stopped || !status.isServiceConnected()) {
                status.clearNotifications();
            } else if (!status.isDisconnected()) {
                // Reschedules only while the network check passes; when it fails, isDisconnected
                // has already cleared notifications and the loop ends.
                status.scheduleCheck();
            }
        }
    }

    /**
     * Created once per bind and called from onServiceConnected after serviceInterface has been
     * set.
     */
    static class StatusServiceConnectionListener implements MobileContentTransfer$ServiceConnectionListener {
        final TransferStatus status;

        StatusServiceConnectionListener(TransferStatus status) {
            this.status = status;
        }
    }
}
