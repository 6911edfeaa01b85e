/*
 * Declares the groupspace share operations. Some only touch the local share store and either
 * return a Cursor or return nothing. Others reach the share service and may throw
 * PDStorageManagerException. release resets the per-token state, so the next service call starts
 * fresh.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare;

import android.database.Cursor;

import com.minonia.cloudsdk.api.pdsearch.PDSearchOption;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMemberItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceItemList;

import java.util.List;

/**
 * Groupspace shares: the calls to the share service and the local share store kept in step.
 */
public interface ICloudShareController {

    /**
     * Searches the local store; the option's limit, when set, caps the number of rows returned.
     */
    Cursor search(String query, String sortOrder, PDSearchOption option);

    Cursor queryShares(String sortOrder, String direction, String filter);

    void updateLastModified(String repositoryId, long modifiedDate);

    /** Drops the state tied to the current token; the next call starts afresh. */
    void release();

    void createShare(PDGroupspaceItem item);

    void removeShare(String shareUid);

    /**
     * Sends the members with the message; READWRITE becomes the service permission "contributor"
     * and everything else "viewer".
     */
    boolean addMembersNotify(IPDGroupspaceItem item, List<IPDMemberItem> members, String message)
            throws PDStorageManagerException;

    boolean removeMembers(IPDGroupspaceItem item, List<IPDMemberItem> members) throws PDStorageManagerException;

    List<IPDMemberItem> retrieveMembers(IPDGroupspaceItem item) throws PDStorageManagerException;

    void updateInfo(String shareUid, String repositoryId, String name, long maxSize, int memberCount,
            String ownerUid);

    /**
     * Updates the stored row for the item, or inserts one when the update finds none.
     */
    void syncItem(IPDGroupspaceItem item);

    /**
     * Returns one page of shares; its primary id is the cursor for the next page, or null when a
     * short page ends the list.
     */
    PDGroupspaceItemList retrieveContents(String groupspaceUid, String direction, int pageSize, String cursor)
            throws PDStorageManagerException;

    /**
     * A null token leaves the stored entry unchanged.
     */
    void updateShareToken(IPDGroupspaceItem item, String shareToken);

    boolean repoSyncShare(IPDGroupspaceItem item) throws PDStorageManagerException;

    void removeObsoleteShares();

    String refreshShareToken(String shareUid, String token) throws PDStorageManagerException;
}
