/*
 * Carries on the page-by-page search for the destination groupspace. Each page loaded by nextPage
 * goes back to ShareUploadHelper.findGroupspaceItem, which asks for the next page until it finds a
 * match or reaches the last page. Progress and errors are ignored, so a failed page load ends the
 * search with no message.
 */
package com.bridato.syncdrive.android.ui.util;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDStatus;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;

class ShareUploadHelper$IPDPaginatedListCallbackImpl implements IPDPaginatedListCallback{
    ShareUploadHelper$IPDPaginatedListCallbackImpl(final ShareUploadHelper helper) {
      this.helper=helper;
    }
    final ShareUploadHelper helper;
    
    @Override
    public void onSuccess(IPaginatedList items) {
      this.helper.findGroupspaceItem(items);
    }

	@Override
	public void onProgressItem(IPDItem pdItem, int state, EPDStatus status) {
	}

	@Override
	public void onProgress(int offset, int max, IPage pdItem) {
	}

	@Override
	public void onError(CloudSDKException cloudSDKexp) {
	}
  }
