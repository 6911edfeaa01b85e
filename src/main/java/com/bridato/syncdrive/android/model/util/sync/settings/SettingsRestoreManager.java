package com.bridato.syncdrive.android.model.util.sync.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud.CloudFile;
import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.interfaces.MobileContentTransfer;
import com.minonia.p2p.containers.settings.Application;
import com.minonia.p2p.containers.settings.Bookmark;
import com.minonia.p2p.containers.settings.Ringtone;
import com.minonia.p2p.containers.settings.SettingsBase;
import com.minonia.p2p.containers.settings.Wallpaper;
import com.minonia.util.Log;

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
}
