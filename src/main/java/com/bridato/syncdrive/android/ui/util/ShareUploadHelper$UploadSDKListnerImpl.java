/*
 * Gathers the outcomes of a multi-file upload started by UploadToDestinationListener and turns
 * them into a single message. Each success or error bumps a counter and calls reportResult. That
 * method acts only on the first call and then clears pending, so later outcomes change the
 * counters but show nothing. A storage-full error gives the insufficient-storage warning, any
 * other error an "Error" toast, and a success a toast naming what was shared and destinationName.
 */
package com.bridato.syncdrive.android.ui.util;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.containers.DescriptionItem;

import java.io.File;
import java.util.List;

class ShareUploadHelper$UploadSDKListnerImpl implements CloudSdkHelper.SDKListenerUploadDownload {
    
    @Override
    public final void onProgress(long progress, long total) {
    }
    
    @Override
    public final void onSuccess(File object) {
      this.successCount++;
      reportResult();
    }
    
    @Override
    public final void onError(PDStorageManagerException e) {
      this.errorCount++;
      // The same three storage-full signals that CopySDKListnerImpl.handleError checks.
      if (e.getServerCode() == 2315 || "ERR_FILE_CONTENT_TOO_LARGE".equals(e.getCode().toString()) || 413 == e.getHttpCode())
        this.storageFull = true; 
      reportResult();
    }
    
    ShareUploadHelper$UploadSDKListnerImpl(final ShareUploadHelper helper, int itemCount, List items, long totalSize) {
    	this.helper=helper;
      this.itemCount = itemCount;
      this.items = items;
      this.totalSize = totalSize;
    }
    
    /*
     * Reports the result of the first finished upload only.
     */
    private void reportResult() {
      if (this.pending) {
        // The name is filled only when the first report is a success. For three items, the gG
        // format gets items.size(), which is 3.
        if (this.itemCount == 1 && this.successCount == 1) {
          this.shareName = this.items.get(0).getFileName();
          if (this.shareName == null)
            this.shareName = this.items.get(0).getTitle(); 
        } else if (this.itemCount > 1 && this.successCount == 1) {
          this.shareName = String.format(this.helper.activity.getString(R.string.gG), new Object[] { Integer.valueOf(this.items.size()) });
        } 
        if (this.storageFull) {
          this.helper.showWarning("INSUFFICIENT_STORAGE", this.totalSize);
        } else if (this.errorCount > 0) {
          this.helper.showToast("Error");
        } else {
          this.helper.showToast(String.format(this.helper.activity.getString(R.string.hS), new Object[] { this.shareName, this.helper.destinationName }));
        }
        this.pending = false;
      } 
    }
    
    final ShareUploadHelper helper;
    
    private final int itemCount;
    
    private int successCount;
    
    private int errorCount;
    
    private final List<DescriptionItem> items;
    
    /**
     * Cleared after the first report, which blocks every later message.
     */
    private boolean pending = true;
    
    private String shareName = "";
    
    private long totalSize;
    
    private boolean storageFull = false;
  }
