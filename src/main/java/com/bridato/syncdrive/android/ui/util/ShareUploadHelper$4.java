package com.bridato.syncdrive.android.ui.util;

import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlbumKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Once the selected groupspace is retrieved, copies albums either by their contents or as whole
 * albums.
 */
class ShareUploadHelper$4 implements CloudSdkHelper.SDKListenerGroupspace
{
  ShareUploadHelper$4(ShareUploadHelper helper, ArrayList<IPDAlbumKey> list, long totalSize)
  {
    this.helper = helper;
    this.list = list;
    this.totalSize = totalSize;
    this.filesCount = 0L;
    this.foldersCount = 0L;
  }
  
  @Override
  public final void onSuccess(IPDGroupspaceItem object)
  {
    IPDGroupspaceItem groupspaceItem = (IPDGroupspaceItem) object;
    ShareUploadHelper localShareUploadHelper = helper;
    // Without storage info, both counts stay 0.
    IPDStorageInfo gspStorageInfo = localShareUploadHelper.cloudSdkHelper.getGroupspaceStorageInfo(groupspaceItem);
    if (gspStorageInfo != null) {
      this.filesCount = gspStorageInfo.getFilesCount();
      this.foldersCount = gspStorageInfo.getFoldersCount();
    }
    // The contents path needs both counts non-positive and, when both are 0, at most one album.
    // E.g. 0/0 with one album copies that album's contents. 0/0 with two albums, or 3 files with
    // one album, copies the albums whole.
    if ((this.filesCount <= 0L) && (this.foldersCount <= 0L) && ((this.filesCount != 0L) || (this.foldersCount != 0L) || (list == null) || (list.size() <= 1)))
    {
      if (list.size() == 1 && list.get(0) instanceof IPDAlbumKey)
      {
        localShareUploadHelper.copyAlbumContents(totalSize, list.get(0));
      }
    }
    else
    {
      localShareUploadHelper.cloudSdkHelper.copyMediaToFolder((IPDRepositoryKey) null, (List) list,
          localShareUploadHelper.destinationRepoKey, (IPDFolderKey) null,
          new ShareUploadHelper$CopySDKListnerImpl(localShareUploadHelper, totalSize));
    }
  }
  
  @Override
  public final void onError(PDStorageManagerException error)
  {
  }
  
  final ArrayList<IPDAlbumKey> list;
  
  private long filesCount;
  
  private long foldersCount;
  
  final long totalSize;
  
  final ShareUploadHelper helper;
}
