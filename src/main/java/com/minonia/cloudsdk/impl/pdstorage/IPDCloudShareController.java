/*
 * Declares the groupspace operations of the cloud share layer: updating, fetching by key or by
 * link key, refreshing, reading share authorizations for a list of groupspaces, and adding
 * members. Every method takes the caller's IAccessInfo and reports failure as
 * PDStorageManagerException.
 */
package com.minonia.cloudsdk.impl.pdstorage;

import android.support.annotation.NonNull;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceKey;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceLinkKey;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.ShareAuth;

import java.util.List;

public interface IPDCloudShareController
{
    /**
     * updateGroupspace and getGroupspace are annotated as never returning null;
     * getGroupspaceByLink and refreshGroupspace carry no such annotation.
     */
    @NonNull IPDGroupspaceItem updateGroupspace(PDGroupspaceItem groupspaceItem, IAccessInfo accessInfo)
            throws PDStorageManagerException;

    @NonNull IPDGroupspaceItem getGroupspace(PDGroupspaceKey groupspaceKey, IAccessInfo accessInfo)
            throws PDStorageManagerException;

    IPDGroupspaceItem getGroupspaceByLink(@NonNull PDGroupspaceLinkKey groupspaceLinkKey, IAccessInfo accessInfo)
            throws PDStorageManagerException;

    List<ShareAuth> getShareAuths(@NonNull List<IPDGroupspaceItem> iPDGroupspaceItems, IAccessInfo accessInfo)
            throws PDStorageManagerException;

    /**
     * Returns a boolean; the groupspace and the member list are both marked non-null.
     */
    boolean addMembers(@NonNull IPDGroupspaceItem iPDGroupspaceItem, @NonNull List<IPDMemberItem> memberItemList, IAccessInfo accessInfo)
            throws PDStorageManagerException;
    IPDGroupspaceItem refreshGroupspace(PDGroupspaceKey groupspaceKey, IAccessInfo accessInfo) throws PDStorageManagerException;
}
