/*
 * Handles the outcome of one copy request to a groupspace. On success it builds a label for what
 * was copied from the helper's itemsToShare and copyItemType, and sends an instrumentation action
 * chosen by copy type and by whether the user owns the selected groupspace. It then shows a toast
 * with the label and the groupspace name. On error, handleError maps the failure to a warning code
 * that ShareUploadHelper.showWarning turns into a warning screen, passing on the byte total given
 * at construction.
 */
package com.bridato.syncdrive.android.ui.util;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;

import java.io.File;

class ShareUploadHelper$CopySDKListnerImpl implements CloudSdkHelper.SDKListenerUploadDownload 
{
    final ShareUploadHelper helper;
    /**
     * Combined size of everything being shared, not just this request's part; showWarning uses it
     * for the storage message.
     */
    private long totalSize;

    public ShareUploadHelper$CopySDKListnerImpl(ShareUploadHelper helper, long totalSize)
    {
    	this.helper = helper;
    	this.totalSize = totalSize;
    }
    
        @Override
        public final void onSuccess(File file)
        {
            // One item uses its file name. Several use a count: "3 albums" for an album copy,
            // otherwise the gG format filled with 3.
            String fileName=null;
            if(helper.itemsToShare.size() == 1){
                fileName = helper.itemsToShare.get(0).getFileName();
            }
            else if(helper.itemsToShare.size()>1){
            	if(helper.copyItemType != null && "Album".equalsIgnoreCase(helper.copyItemType)){
            		fileName = helper.itemsToShare.size()+ " albums";
            	}else{
            		fileName = String.format(helper.activity.getString(R.string.gG), helper.itemsToShare.size());
            	}
            }
            // Instrumentation is sent only when both a copy type and a destination are set; a type
            // other than Album or Items sends nothing.
            if(helper.copyItemType != null && helper.selectedItem != null){
            	if(((IPDGroupspaceItem) helper.selectedItem).isOwner()) {
	            	if("Album".equalsIgnoreCase(helper.copyItemType)) {
	            		helper.mInstrumentationManager.sendAction("CopyAlbumToGroupSpaceOwner");
	            	}
	            	else if("Items".equalsIgnoreCase(helper.copyItemType)) {
	            		helper.mInstrumentationManager.sendAction("CopyItemToGroupSpaceOwner");
	            	}
            	}
            	else {
	            	if("Album".equalsIgnoreCase(helper.copyItemType)) {
	            		helper.mInstrumentationManager.sendAction("CopyAlbumToGroupSpaceOther");
	            	}
	            	else if("Items".equalsIgnoreCase(helper.copyItemType)) {
	            		helper.mInstrumentationManager.sendAction("CopyItemToGroupSpaceOther");
	            	}            		
            	}
            }
            
            // A single item without a file name, such as an album, falls back to the collection
            // name of the first item plus " album".
            if(fileName == null){
            	fileName = helper.itemsToShare.get(0).getCollectionName()+" album";
            }
            // The toast needs the destination's name, so nothing is shown when no groupspace is
            // selected.
            if(helper.selectedItem!= null){
	            helper.showToast(String.format(helper.activity.getString(R.string.hm), fileName,helper.selectedItem.getName()));
            }
        }

        @Override
		public final void onProgress(long progress, long total) {

		}

        @Override
		public final void onError(PDStorageManagerException error) {
			handleError((CloudSDKException) error);
		}

		/**
		 * Also called by copyAlbumContents and AlbumContentsCopyCallback for listing failures.
		 * Server code 2315, the content-too-large code or HTTP 413 all mean storage is full. Only
		 * that case clears copyInProgress, which copyFilesBySource checks before each request.
		 */
		protected final void handleError(CloudSDKException e) {
			if (2315 == e.getServerCode() //
					|| "ERR_FILE_CONTENT_TOO_LARGE".equals(e.getCode().toString()) //
					|| 413 == e.getHttpCode()) {
				helper.copyInProgress = false;
				helper.showWarning("INSUFFICIENT_STORAGE", totalSize);
			} else if ("ERR_PERMISSION_DENIED".equals(e.getCode().toString())) {
				helper.showWarning("PERMISSION_DENIED", totalSize);
			} else {
				helper.showWarning("defaultMsg", totalSize);
			}

		}
    }
