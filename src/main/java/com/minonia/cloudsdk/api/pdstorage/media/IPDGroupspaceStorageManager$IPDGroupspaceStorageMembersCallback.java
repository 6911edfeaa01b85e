package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;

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
public interface IPDGroupspaceStorageManager$IPDGroupspaceStorageMembersCallback {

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
