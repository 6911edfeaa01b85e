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

    IPDMemberItem createMemberItem(String firstName, String lastName, String email, String msisdn, EPDPermission permission);

    IPDGroupspaceItem getItem(IPDRepositoryKey repositoryKey) throws PDStorageManagerException;

    /**
     * Here groupspaceId is a String, while createItem takes it as a long.
     */
    String link(final String groupspaceId, IPDGroupspaceStorageManager.IPDGroupspaceStorageCallback callback) throws PDStorageManagerException;

    /**
     * Item and members must be non-null, while requestTag and userCallback may be null. The
     * returned tag is declared non-null.
     */
    @NonNull
    String addMembers(@NonNull final IPDGroupspaceItem item, @NonNull final List<IPDMemberItem> members, @Nullable final String requestTag, @Nullable final IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback userCallback) throws PDStorageManagerException;

    String updateMembers(IPDGroupspaceItem item, List<IPDMemberItem> members, IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback callback) throws PDStorageManagerException;

    String deleteMembers(IPDGroupspaceItem item, List<IPDMemberItem> members, IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback callback) throws PDStorageManagerException;

    /**
     * Results arrive through the members callback, tagged with the returned request tag.
     */
    String retrieveMemberList(IPDGroupspaceItem item, IPDGroupspaceStorageManager.IPDGroupspaceStorageMembersCallback callback) throws PDStorageManagerException;

    /**
     * Binds the generic browsable callback to groupspace keys and items.
     */
    public interface IPDGroupspaceBrowsableCallback extends IPDBrowsableManager.IPDBrowsableCallback<IPDGroupspaceKey, IPDGroupspaceItem> {
    }

    /**
     * Interface used as optional argument of the provided storage operations.
     * <p/>
     * This interface defines a set of callbacks that will be called during the execution of the requested operation.
     * The returned item may not be completed by the caller since the operation may not be completed aware this object
     * is returned.
     * <p/>
     * The requestTag is returned when the callbacks are called to make linking between the returned item and the
     * callbacks.
     *
     */
    public interface IPDGroupspaceStorageCallback extends IPDStorageManager.IPDStorageCallback<IPDGroupspaceKey, IPDGroupspaceItem> {
    }

    /**
     * Interface used as optional argument of the provided member storage operations.
     * <p/>
     * This interface defines a set of callbacks that will be called during the execution of the requested operation.
     * The returned item may not be completed by the caller since the operation may not be completed aware this object
     * is returned.
     * <p/>
     * The requestTag is returned when the callbacks are called to make linking between the returned item and the
     * callbacks.
     *
     */
    public interface IPDGroupspaceStorageMembersCallback {

        /**
         * Indicate notification of an operation that just ended successfully.
         *
         * @param requestTag the tag associated to this request instance
         * @param returnedItem the returned item (this object may not be completed when returned)
         */
        public void onEnd(String requestTag, IPDGroupspaceItem returnedItem);

        /**
         * Indicate notification of an operation starting.
         *
         * @param requestTag the tag associated to this request instance
         * @param groupspaceKey the groupspace key concerned by the operation start
         */
        public void onStart(String requestTag, IPDGroupspaceKey groupspaceKey);

        /**
         * Indicate notification of an operation that just ended due to an error.
         *
         * @param requestTag the tag associated to this request instance
         * @param groupspaceKey the groupspace key concerned by the operation error
         * @param exception the exception that occurred
         */
        public void onError(String requestTag, IPDGroupspaceKey groupspaceKey, PDStorageManagerException exception);
    }
}
