package com.bridato.syncdrive.android.model.util.sync.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;

import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.util.Log;

/**
 * Holds the transfer service binding, the handler and the progress receiver used for settings
 * backup.
 */
public class SettingsBackupManager {

    protected TransferServiceRemoteInterface transferService = null;

    Handler handler;

    BroadcastReceiver progressReceiver;

    ServiceConnection serviceConnection = null;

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
        // Does nothing unless a connection exists.
        if (null != serviceConnection) {
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
               // The finally block still runs after this return, so state is cleared even when
               // unbinding throws.
               return;
            } finally {
                serviceConnection = null;
                transferService = null;
                connecting = false;
                handler = null;
                if (progressReceiver != null) {
                    try {
                        context.unregisterReceiver(progressReceiver);
                    } catch (IllegalArgumentException e) {
                        // Unregistering a receiver that is not registered throws
                        // IllegalArgumentException. That case is ignored and the field is still
                        // cleared.
                        new StringBuilder("disconnectFromService - no need to call unregisterReceiver : ").append(progressReceiver);
                    }
                    progressReceiver = null;
                }
            }
        }
    }

    public final Settings getSettings() {
        new SettingsBackupManager$10(this);
        return null;
    }
}
