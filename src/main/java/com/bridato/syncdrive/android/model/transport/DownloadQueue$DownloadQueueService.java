package com.bridato.syncdrive.android.model.transport;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bridato.syncdrive.android.model.application.InjectedService;
import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;

public class DownloadQueue$DownloadQueueService extends InjectedService{


    @Inject
    Log mLog;
    @Inject
    PreferencesEndPoint mPreferenceEndPoint;
    @Inject
    NotificationCreator mNotificationCreator;
    @Inject
    DownloadQueue mDownloadQueue;

    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!mDownloadQueue.isDeferred()) {
            this.startForeground(2,
                    mNotificationCreator.createNotification(2));
            if (mDownloadQueue.listener != null && mDownloadQueue.pauseFlags != 0) {
                mDownloadQueue.listener.onPauseStateChanged(mDownloadQueue.pauseFlags, false);
            }
        }

        return Service.START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        // Leaves the foreground only when not deferred, the same condition used to enter it.
        if (!mDownloadQueue.isDeferred()) {
            this.stopForeground(true);
        }

        super.onDestroy();
    }
}
