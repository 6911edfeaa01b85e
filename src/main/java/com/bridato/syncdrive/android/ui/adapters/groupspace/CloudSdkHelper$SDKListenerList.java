package com.bridato.syncdrive.android.ui.adapters.groupspace;

import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;

/**
 * Callbacks for loading a paginated list, one page of it, or a changed range of positions.
 */
public interface CloudSdkHelper$SDKListenerList {
    void onListLoaded(final int p0, final IPaginatedList p1);
    
    void onPageLoaded(final int p0, final int p1, final int p2, final IPage p3);

    void onRangeChanged(int startPos, int count);
}
