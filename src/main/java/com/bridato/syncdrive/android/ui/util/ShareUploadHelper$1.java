package com.bridato.syncdrive.android.ui.util;

import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.containers.DescriptionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Uploads the local files of the items to share to the destination repository
 * once the groupspace list is loaded.
 */
class ShareUploadHelper$1 implements CloudSdkHelper.SDKListenerList {
  /**
   * Prevents a second upload if onListLoaded runs more than once.
   */
  final ShareUploadHelper helper;
  boolean done = false;
  
  ShareUploadHelper$1(ShareUploadHelper helper) {
    this.helper = helper;
  }
  
  @Override
  public final void onPageLoaded(int pageNumber, int percentage, int count, IPage page) {
  }
  
  @Override
  public final void onRangeChanged(int min, int max) {
  }
  
  @Override
  public final void onListLoaded(int count, IPaginatedList list) {
    try {
      if (!done) {
        ShareUploadHelper localShareUploadHelper = helper;
        // The result is ignored. This call only sets selectedItem when the destination is on the
        // first page.
        localShareUploadHelper.findGroupspaceItem(list);
        Iterator<DescriptionItem> iterator = localShareUploadHelper.itemsToShare.listIterator();
        List<File> listOfItems = new ArrayList<File>();
        long totalSize = 0;
        while (iterator != null && iterator.hasNext()) {
          DescriptionItem item = iterator.next();
          File file = new File(item.getLocalFilePath());
          listOfItems.add(file);
          // File.length() is 0 for a missing file, so totalSize undercounts in that case and does
          // not fail.
          totalSize = totalSize + file.length();
        }
        localShareUploadHelper.cloudSdkHelper.uploadFiles(localShareUploadHelper.destinationRepoKey, listOfItems, null,
            new ShareUploadHelper$UploadSDKListnerImpl(localShareUploadHelper, listOfItems.size(),
                localShareUploadHelper.itemsToShare, totalSize));
        // Finished right after the upload starts. The upload listener still reads helper.activity
        // when it reports.
        localShareUploadHelper.activity.finish();
        done = true;
      }
    } finally {
      CloudSdkHelper.closePageItems(list);
    }
  }
}
