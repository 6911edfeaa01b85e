/*
 * Carries a loaded page, its offset and limit, and the list listener in one Message obj; the
 * handler's code 20 branch passes all of them, with arg1, to onPageLoaded.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.IPage;

class CloudSdkHelper$MsgPageParameters
{
    public final IPage page;
    public final CloudSdkHelper.SDKListenerList listener;
    int offset;
    int limit;
    final CloudSdkHelper helper;
    
    public CloudSdkHelper$MsgPageParameters(final CloudSdkHelper helper, final CloudSdkHelper.SDKListenerList listener, final int offset, final int limit, final IPage page) {
        this.helper = helper;
        this.listener = listener;
        this.limit = limit;
        this.offset = offset;
        this.page = page;
    }
}
