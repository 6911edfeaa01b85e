package com.bridato.syncdrive.android.ui.util;

import com.bridato.syncdrive.android.ui.adapters.groupspace.CloudSdkHelper;
import com.minonia.cloudsdk.api.IPaginatedList;

class ShareUploadHelper$6 extends ShareUploadHelper$SDKListenerListImpl
{
	/**
	 * Unlike its parent, this listener passes the list on even when it is null or empty, so the
	 * parent's reload ends here.
	 */
	ShareUploadHelper$6(ShareUploadHelper helper)
	{
		super(helper);
	}

	@Override
	public final void onListLoaded(int count, IPaginatedList list)
	{
		try
		{
			// A count of 0 marks the finished load.
			if (count == 0)
			{
				helper.onGroupspacesLoaded(list);
			}
		}
		finally
		{
			CloudSdkHelper.closePageItems(list);
		}
	}
}
