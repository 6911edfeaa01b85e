package com.bridato.syncdrive.android.ui.util;

import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper;
import com.minonia.cloudsdk.api.EPDStatus;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDItemList;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumStorageManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies one album's media to destinationRepoKey once its contents are listed. Listing errors and
 * copy results go to the shared copy listener.
 */
class ShareUploadHelper$7 implements IPDAlbumStorageManager.IPDAlbumBrowsableCallback{
    ShareUploadHelper$7(ShareUploadHelper helper, ShareUploadHelper$CopySDKListnerImpl copyListener) {
      this.helper = helper;
      this.copyListener = copyListener;
    }
    
    @Override
    public void onStart(String operationId, IPDAlbumKey key) {
    }
    
    @Override
    public void onError(String operationId, IPDAlbumKey key, PDBrowsableManagerException paramPDBrowsableManagerException) {
      this.copyListener.handleError(paramPDBrowsableManagerException);
    }
    
    @Override
    public void onEnd(String string, IPDAlbumKey paramIPDKey, IPaginatedList items) {
      // Only the current page is copied. No further pages are requested.
      IPage page = items.getCurrentPage();
      if ((page != null) && (page.getItems() != null) && (page.getItems().getCount() > 0)) {
        IPDItemList iPDItems = page.getItems();
        int n = iPDItems.getCount();
        ArrayList<IPDMediaKey> list = new ArrayList<IPDMediaKey>(n);
        for (int i = 0; i < n; i++) {
          IPDItem pdItem = iPDItems.getItem(i);
          // Every listed item key must be an IPDMediaKey, or the cast throws.
          list.add((IPDMediaKey)pdItem.getKey());
        }
        ShareUploadHelper localShareUploadHelper = this.helper;
        localShareUploadHelper.cloudSdkHelper.copyMediaToFolder((IPDRepositoryKey) null, (List) list,
            localShareUploadHelper.destinationRepoKey, (IPDFolderKey) null, this.copyListener);
      } else {
        // An empty album is reported as a successful copy, so the success toast still shows.
        this.copyListener.onSuccess((File) null);
      }
      // Closed only after the keys have been taken out.
      CloudSdkHelper.closePageItems(items);
    }
    
    @Override
    public void onProgress(String operationID, IPDAlbumKey albumKey, int page, int index, IPage items) {
    }
    
    @Override
    public void onProgressItem(String operationID, IPDAlbumItem item, int index, EPDStatus status) {
    }
    
    final ShareUploadHelper helper;
    
    final ShareUploadHelper$CopySDKListnerImpl copyListener;
}
