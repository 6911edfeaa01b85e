package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager$IPDStorageCallback;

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
public interface IPDPlaylistStorageManager$IPDPlaylistStorageCallback extends IPDStorageManager$IPDStorageCallback<IPDPlaylistKey, IPDPlaylistItem> {
}
