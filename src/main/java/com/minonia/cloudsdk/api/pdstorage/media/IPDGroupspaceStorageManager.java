package com.minonia.cloudsdk.api.pdstorage.media;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;

import java.util.List;

/**
 * <p>Provide an abstraction for GroupspaceStorage operations.</p>
 */
public interface IPDGroupspaceStorageManager extends IPDStorageManager<IPDGroupspaceKey, IPDGroupspaceItem, IPDMediaKey, IPDStoragePreferences>, IPDBrowsableManager<IPDGroupspaceKey, IPDGroupspaceItem> {

    /**
     * Builds a groupspace item from a repository id and a numeric groupspace id.
     */
    IPDGroupspaceItem createItem(String repositoryId, long groupspaceId);

    IPDMemberItem createMemberItem(String msisdn, String email, String firstName, String lastName, EPDPermission permission);

    IPDGroupspaceItem getItem(IPDRepositoryKey repositoryKey) throws PDStorageManagerException;

    /**
     * Here groupspaceId is a String, while createItem takes it as a long.
     */
    String link(final String groupspaceId, IPDGroupspaceStorageManager$IPDGroupspaceStorageCallback callback) throws PDStorageManagerException;

    /**
     * Item and members must be non-null, while requestTag and userCallback may be null. The
     * returned tag is declared non-null.
     */
    @NonNull
    String addMembers(@NonNull final IPDGroupspaceItem item, @NonNull final List<IPDMemberItem> members, @Nullable final String requestTag, @Nullable final IPDGroupspaceStorageManager$IPDGroupspaceStorageMembersCallback userCallback) throws PDStorageManagerException;

    String updateMembers(IPDGroupspaceItem item, List<IPDMemberItem> members, IPDGroupspaceStorageManager$IPDGroupspaceStorageMembersCallback callback) throws PDStorageManagerException;

    String deleteMembers(IPDGroupspaceItem item, List<IPDMemberItem> members, IPDGroupspaceStorageManager$IPDGroupspaceStorageMembersCallback callback) throws PDStorageManagerException;

    /**
     * Results arrive through the members callback, tagged with the returned request tag.
     */
    String retrieveMemberList(IPDGroupspaceItem item, IPDGroupspaceStorageManager$IPDGroupspaceStorageMembersCallback callback) throws PDStorageManagerException;
}
