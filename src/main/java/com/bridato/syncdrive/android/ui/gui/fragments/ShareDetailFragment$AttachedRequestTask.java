/*
 * Used by createRequestTask for the fragment's own GET_SHARE and add-resources requests.
 * onPostExecute routes the result through handleResult, so a late result never reaches onSuccess,
 * which calls getActivity() without a null check.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.syncdrive.android.model.cloudshare.ShareRequestTask;
import com.minonia.cloudshare.ShareRequest;
import com.minonia.cloudshare.ShareRequestResult;
import com.minonia.util.Log;

class ShareDetailFragment$AttachedRequestTask extends ShareRequestTask
{
	final ShareDetailFragment fragment;

	ShareDetailFragment$AttachedRequestTask(ShareDetailFragment shareDetailFragment1, Log log, ShareRequest shareRequest)
	{
		super(log, shareRequest);
		fragment = shareDetailFragment1;
	}

	@Override
	protected void onPostExecute(ShareRequestResult result)
	{
		handleResult(result);
	}

	// only deliver the result while the fragment is still attached
	@Override
	protected final void handleResult(ShareRequestResult shareRequestResult)
	{
		if (!fragment.isDetached() && fragment.getActivity() != null)
			super.handleResult(shareRequestResult);
	}
}
