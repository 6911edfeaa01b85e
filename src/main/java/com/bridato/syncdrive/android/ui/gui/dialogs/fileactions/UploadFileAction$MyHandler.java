/*
 * Turns network-change messages into status text for a running upload. Each message carries a
 * connectivity type in what and the name of a NetworkInfo detailed state in obj. Every
 * UploadFileAction constructor registers an instance with the wifi connection listener, and
 * onSuccess, onError and cancel in the upload callback remove it again. When the handler acts, it
 * joins three resource strings into one text. It shows that text in the transfer status screen,
 * writes it into the shared in-progress notification through UploadFileAction's static detail
 * setter, and reposts that notification under id 3.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.TransferStatusActivityUtils;
import com.minonia.util.Log;

class UploadFileAction$MyHandler extends Handler {

    private final Log log;
    private final WifiStatusProvider provider;
    private final UploadQueue queue;
    private final Context context;
    private final TransferStatusActivityUtils utils;

    UploadFileAction$MyHandler(Log log,
                               WifiStatusProvider wifiStatusProvider,
                               UploadQueue uploadQueue,
                               Context context,
                               TransferStatusActivityUtils utils) {
        this.log = log;
        this.provider = wifiStatusProvider;
        this.queue = uploadQueue;
        this.context = context;
        this.utils = utils;
    }

    @Override
    public void handleMessage(Message msg) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Nothing happens unless the queue reports an upload in progress and bit 8 of its status
        // flags is clear; the upload callbacks set that bit with pause(8) and the alert buttons
        // clear it with resume(8).
        if (queue.isUploading()) {
            if (!queue.isUploading() || (queue.getStatusFlags() & 8) == 0) {
                // The sender must put the network type in what, to be compared with
                // ConnectivityManager.TYPE_WIFI, and the state's toString() in obj, to be compared
                // with the DetailedState names.
                int what = msg.what;
                String state = (String) msg.obj;
                // While a mobile or wifi connection exists, only wifi DISCONNECTED and CONNECTED
                // events produce text; any other pairing, such as a mobile CONNECTED event, leaves
                // the notification as it is.
                if (provider.isMobileOrWifiConnected()) {
                    if (state.equals(NetworkInfo.DetailedState.DISCONNECTED.toString())) {
                        if (ConnectivityManager.TYPE_WIFI == what) {
                            String resumeText = null;
                            // Backup and non-backup uploads use different first and last string
                            // parts; the middle part is the same in every branch.
                            if (!queue.isBackup()) {
                                resumeText = context.getString(R.string.om) + context.getString(R.string.yi) + context.getString(R.string.yf);
                                utils.showText(resumeText);
                                UploadFileAction.setNotificationDetail(log, resumeText);
                            } else {
                                resumeText = context.getString(R.string.bT) + context.getString(R.string.yi) + context.getString(R.string.aQ);
                                utils.showText(resumeText);
                                UploadFileAction.setNotificationDetail(log, resumeText);
                            }
                            // The notification is reposted only when it exists and the queue shows
                            // notifications, so a silent upload gets the text in the status screen
                            // only.
                            if (UploadFileAction.currentNotification != null && queue.isShowingNotifications()) {
                                showNotification(mNotificationManager, 3, UploadFileAction.currentNotification);
                            }
                        }
                    } else if (state.equals(NetworkInfo.DetailedState.CONNECTED.toString())) {
                        if (ConnectivityManager.TYPE_WIFI == what) {
                            String resumeText = null;
                            if (!queue.isBackup()) {
                                resumeText = context.getString(R.string.om) + context.getString(R.string.yi) + context.getString(R.string.yh);
                                utils.showText(resumeText);
                                UploadFileAction.setNotificationDetail(log, resumeText);
                            } else {
                                resumeText = context.getString(R.string.bT) + context.getString(R.string.yi) + context.getString(R.string.aR);
                                utils.showText(resumeText);
                                UploadFileAction.setNotificationDetail(log, resumeText);
                            }
                            if (UploadFileAction.currentNotification != null && queue.isShowingNotifications()) {
                                showNotification(mNotificationManager, 3, UploadFileAction.currentNotification);
                            }
                        }
                    }
                } else {
                    // Without any connection the text is built whatever the type or state, and
                    // both branches here build the same three parts.
                    String resumeText = null;
                    if (!queue.isBackup()) {
                        resumeText = context.getString(R.string.yc) + context.getString(R.string.yi) + context.getString(R.string.om);
                        utils.showText(resumeText);
                        UploadFileAction.setNotificationDetail(log, resumeText);
                    } else {
                        resumeText = context.getString(R.string.yc) + context.getString(R.string.yi) + context.getString(R.string.om);
                        utils.showText(resumeText);
                        UploadFileAction.setNotificationDetail(log, resumeText);
                    }

                    if (UploadFileAction.currentNotification != null && queue.isShowingNotifications()) {
                        showNotification(mNotificationManager, 3, UploadFileAction.currentNotification);
                    }
                }
            }
        }
    }

    /**
     * Always posts under id 3, the id of the in-progress notification; an exception from the
     * notification manager is swallowed so it does not leave handleMessage.
     */
    private void showNotification(NotificationManager manager, int id, Notification notification) {
        try {
            manager.notify(3, notification);
        } catch (Exception e) {
            // the notification is not essential
        }
    }
}
