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
}
