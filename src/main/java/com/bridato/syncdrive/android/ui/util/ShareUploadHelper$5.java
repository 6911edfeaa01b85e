package com.bridato.syncdrive.android.ui.util;

import android.content.Intent;
import android.os.Bundle;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;

/**
 * Picks the message for an owner's insufficient-storage warning from the stored usage. The
 * retrieved groupspace itself is not read.
 */
class ShareUploadHelper$5 implements CloudSdkHelper.SDKListenerGroupspace {
    ShareUploadHelper$5(ShareUploadHelper helper, long totalSize, Bundle bundle, Intent intent) {
      this.helper = helper;
      this.totalSize = totalSize;
      this.bundle = bundle;
      this.intent = intent;
    }
    
    @Override
    public final void onSuccess(IPDGroupspaceItem object) {
      long usedStorage = helper.mPep.getLongOrDefault("onlineStorageUsed", -1L);
      // Both preferences default to -1, so with neither stored the available storage is 0. E.g.
      // all 1000 and used 900 give 100, and a totalSize of 150 gets R.string.t.
      long availableStorage = helper.mPep.getLongOrDefault("onlineStorageAll", -1L) - usedStorage;
      if (totalSize > availableStorage) {
        this.bundle.putString("HEAD_FULL", helper.activity.getString(R.string.t));
      } else {
        this.bundle.putString("HEAD_FULL", helper.activity.getString(R.string.jI));
      }
      this.intent.putExtras(this.bundle);
      helper.activity.startActivity(this.intent);
    }
    
    @Override
    public final void onError(PDStorageManagerException e) {
      // On failure, falls back to the R.string.jI message.
      this.bundle.putString("HEAD_FULL", helper.activity.getString(R.string.jI));
      this.intent.putExtras(this.bundle);
      helper.activity.startActivity(this.intent);
    }
    
    final long totalSize;
    
    final Bundle bundle;
    
    final Intent intent;
    
    final ShareUploadHelper helper;
  }
