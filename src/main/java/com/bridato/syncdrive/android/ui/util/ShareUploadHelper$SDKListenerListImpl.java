/*
 * Handles the groupspace list requested by startShare and startAddToGroupspace, acting only when
 * the load reports count 0. A non-empty current page goes to onGroupspacesLoaded. An empty or
 * missing page triggers one reload through loadGroupspaces, whose ReloadedListListener does not
 * reload again. The page items are closed in every case, even if handling throws.
 */
package com.bridato.syncdrive.android.ui.util;

import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;

class ShareUploadHelper$SDKListenerListImpl implements CloudSdkHelper.SDKListenerList {
 
	ShareUploadHelper$SDKListenerListImpl(ShareUploadHelper helper)
	{
		this.helper=helper;
	}
	  @Override
	  public final void onPageLoaded(int pageNumber, int percentage, int count, IPage page) {
		  
	  }
	  
	  @Override
	  public final void onRangeChanged(int min, int max) {
	  }
	  
	  @Override
	  public void onListLoaded(int count, IPaginatedList list) {
	    try {
	      if (count == 0) {
	        if (list != null && list.getCurrentPage() != null && list.getCurrentPage().getItems() != null
	            && list.getCurrentPage().getItems().getCount() != 0) {
	          helper.onGroupspacesLoaded(list);
	        } else {
	          helper.loadGroupspaces();
	        }
	      }
	    } finally {
	      CloudSdkHelper.closePageItems(list);
	    } 
	  }
	  
	  final ShareUploadHelper helper;
	}
