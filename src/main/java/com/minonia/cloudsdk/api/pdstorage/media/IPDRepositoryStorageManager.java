package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;

import java.util.Map;

/**
 * <p>Provide an abstraction for a Repository storage operations.</p>
 *
 */
public interface IPDRepositoryStorageManager extends IPDStorageManager<IPDRepositoryKey, IPDRepositoryItem, IPDMediaKey, IPDStoragePreferences>, IPDBrowsableManager<IPDRepositoryKey, IPDRepositoryItem> {

  /**
   * Both factories can throw PDStorageManagerException, unlike the groupspace and playlist
   * createItem methods.
   */
  IPDRepositoryItem createItem(String name, Map<String, String> clientAttributes) throws PDStorageManagerException;
  /**
   * Builds a key from a name alone. The groupspace manager's getItem accepts such keys.
   */
  IPDRepositoryKey createKey(String name) throws PDStorageManagerException;

    /**
     * Binds the generic browsable callback to repository keys and items.
     */
    public interface IPDRepositoryBrowsableCallback extends IPDBrowsableManager.IPDBrowsableCallback<IPDRepositoryKey, IPDRepositoryItem> {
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
    public interface IPDRepositoryStorageCallback extends IPDStorageManager.IPDStorageCallback<IPDRepositoryKey, IPDRepositoryItem> {
    }

    /**
     * Interface used as optional argument of the provided stream operations.
     * <p/>
     * This interface defines a set of callback that will be called during the execution of the requested operation.
     * The returned item may not be completed by the caller since the operation may not be completed aware this object
     * is returned.
     * <p/>
     * The requestTag is returned when the callbacks are called to make linking between the returned item and the
     * callbacks.
     *
     */
    public interface IPDRepositoryStreamCallback extends IPDStorageManager.IPDStreamCallback<IPDRepositoryKey> {

    }
}
