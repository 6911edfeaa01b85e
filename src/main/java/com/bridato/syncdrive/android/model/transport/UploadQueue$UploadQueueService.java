package com.bridato.syncdrive.android.model.transport;

import android.content.Intent;
import android.os.IBinder;

import com.bridato.syncdrive.android.model.application.InjectedService;
import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Service that stays alive while the queue runs. The running and foreground flags are written
 * under stateLock.
 */
public class UploadQueue$UploadQueueService
  extends InjectedService
{
  @Inject
  ApiConfigManager mApiConfigManager;
  @Inject
  Log mLog;
  @Inject
  NotificationCreator mNotificationCreator;
  @Inject
  SyncUtils mSyncUtils;
  @Inject
  UploadQueue mUploadQueue;
  @Inject
  UploadQueueState mUploadQueueState;
  
  @Override
  public IBinder onBind(Intent paramIntent)
  {
    return null;
  }
  
  @Override
  public void onDestroy()
  {
    stopForeground(true);
    // Both flags drop together under stateLock, so readers never see only one of them changed.
    synchronized (this.mUploadQueueState.stateLock)
    {
      this.mUploadQueueState.setRunning(false);
      this.mUploadQueueState.setForeground(false);
    }
    super.onDestroy();
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    int j = 0;
    // A null intent means the system restarted the service.
    boolean foregroundRequired = (paramIntent != null) && (paramIntent.getBooleanExtra("foreground_required", false));
    Object[] arrayOfObject = { Boolean.valueOf(paramIntent == null), Boolean.valueOf(foregroundRequired), Boolean.valueOf(this.mUploadQueueState.isForeground()) };
    if (!this.mUploadQueue.isStopped()) {
      j = 1;
    }
    synchronized (this.mUploadQueueState.stateLock)
    {
      this.mUploadQueueState.setRunning(true);
      // Foreground starts only once; a repeat request while already in foreground does nothing.
      if ((foregroundRequired) && (!this.mUploadQueueState.isForeground()))
      {
        Object[] arrayOfObject1 = { Boolean.valueOf(foregroundRequired), Boolean.valueOf(this.mUploadQueueState.isForeground()) };
        startForeground(3, this.mNotificationCreator.createNotification(3));
        this.mUploadQueueState.setForeground(true);
      }
      else if (paramIntent == null)
      {
        stopForeground(true);
        this.mSyncUtils.clearOnlyUploadFlag();
      }
      // After a restart, if the queue is not stopped and not uploading, a backup is started with
      // flag 16.
      if ((j != 0) && (paramIntent == null) && (!this.mUploadQueue.isUploading()))
      {
        boolean bool1 = this.mApiConfigManager.isClientConfigReady();
        (new Object[1])[0] = Boolean.valueOf(bool1);
        this.mSyncUtils.startBackupWithFlags(getApplicationContext(), 16);
      }
    }
    // 1 is START_STICKY when the queue is not stopped, and 2 is START_NOT_STICKY otherwise.
    return j == 0 ? 2 : 1;
  }
}
