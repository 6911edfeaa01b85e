/*
 * Announces a groupspace change as a local broadcast when run, and CloudSdkHelper posts it on its
 * handler with a four-second delay. The repository key always rides along, and the groupspace item
 * only when one was supplied.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;

import java.io.Serializable;

class CloudSdkHelper$ChangedBroadcastRunnable implements Runnable
{
    final  CloudSdkHelper helper;
    final IPDRepositoryKey key;
    final IPDGroupspaceItem item;

    CloudSdkHelper$ChangedBroadcastRunnable(CloudSdkHelper helper, IPDRepositoryKey key, IPDGroupspaceItem item) {
        this.helper = helper;
        this.key = key;
        this.item = item;
    }

    @Override
    public void run()
    {
        Intent intent = new Intent("com.bridato.syncdrive.android.groupspace.ACTION_GS_CHANGED");
        // The key's extra is named with the action string itself, so receivers read it under that
        // name. Both key and item must be Serializable or the cast throws.
        intent.putExtra("com.bridato.syncdrive.android.groupspace.ACTION_GS_CHANGED", (Serializable)this.key);
        if (item != null)
            intent.putExtra("EXTRA_GS_ITEM", (Serializable)this.item);
        LocalBroadcastManager.getInstance(SyncDriveApplication.getInstance()).sendBroadcast(intent);
    }
}
