package com.minonia.cloudsdk.api.pdstorage;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;

import java.util.List;

/**
 * <p> {@link IPDStorageManager} manages the basic operations : create, replace, expunge, retrieve, get info...
 * It also lets you pause, resume and cancel the pending operations.
 *
 * @param <K> item identifier type
 * @param <T> item type
 * @param <C> parent identifier type
 * @param <P> preferences type
 *
 */
public interface IPDStorageManager<K extends IPDKey, T extends IPDItem<K>, C extends IPDKey, P extends IPDStoragePreferences> {
	
    /**
     * Create a remote {@link IPDItem}
     *
     * @param item to create
     * @param parent identifier
     * @param callback system event callback
     * 
     * @throws PDStorageManagerException when SDK failed.
     * 
     * @return the object description.
     */
    String create(T item, C parent, IPDStorageManager$IPDStorageCallback<K, T> callback) throws PDStorageManagerException;
   
    /**
     * Create a remote {@link IPDItem} with creation options.
     *
     * @param item to create
     * @param parent identifier
     * @param createOpts creation options
     * @param callback system event callback
     * 
     * @throws PDStorageManagerException when SDK failed.
     * 
     * @return the object description.
     */
    String create(T item, C parent, IPDCreateOption createOpts, IPDStorageManager$IPDStorageCallback<K, T> callback) throws PDStorageManagerException;

    /**
     * Replace a metadata of an {@link IPDItem}.
     *
     * @param folderItem to replace
     * @param callback system event callback
     *           
     * @throws PDStorageManagerException when SDK failed
     * 
     * @return the object description.
     */
    String replace(T folderItem, IPDStorageManager$IPDStorageCallback<K, T> callback) throws PDStorageManagerException;

	/**
	 * Expunges an item.
	 * 
	 * @param mediaKey item to expunge
	 *            
	 * @param callback system event callback
	 * @return the operation id in case if it's a long operation
	 * @throws PDStorageManagerException when SDK failed
	 */
	String expunge(K mediaKey, IPDStorageManager$IPDStorageCallback<K, T> callback) throws PDStorageManagerException;

	/**
     * Retrieve a content.
     *
     * @param key item to retrieve
     * @param callback system event callback
     *
     * @throws PDStorageManagerException when SDK failed.
     * 
     * @return the operation id in case if it's a long operation
     */
    String retrieve(K key, IPDStorageManager$IPDStorageCallback<K, T> callback) throws PDStorageManagerException;
    
	/**
	 * Register a callback to receive information.<br>
	 * Don't use a {@link IPDStorageManager} object directly in the callback.
	 * 
	 * @param callback system event callback.
	 */
	void registerObserver(IPDStorageManager$IPDStorageCallback<K, T> callback);

	/**
	 * Unregister a callback.<br>
	 * Don't use a {@link IPDStorageManager} object directly in the callback.
	 * 
	 * @param callback to remove.
	 */
	void unregisterObserver(IPDStorageManager$IPDStorageCallback<K, T> callback);

	/**
	 * Register a resume callback to receive start operations.<br>
	 * Don't use a {@link IPDStorageManager} object directly in the callback.
	 * 
	 * @param callback system event callback.
	 */
	void registerResumeObserver(IPDStorageManager$IPDStorageResumeCallback<K, T> callback);

	/**
	 * Unregister a resume callback.<br>
	 * Don't use a {@link IPDStorageManager} object directly in the callback.
	 * 
	 * @param callback system event callback.
	 */
	void unregisterResumeObserver(IPDStorageManager$IPDStorageResumeCallback<K, T> callback);
	
	 /**
     * Resume a persisted operation.
     *
     * @param operationId identifier
     * @param callback system event callback.
      *           
	 * @throws PDStorageManagerException when SDK failed
     * 
	 * @return the operation id
	 */
	 String resume(String operationId, IPDStorageManager$IPDStorageResumeCallback<K, T> callback) throws PDStorageManagerException;

	/**
	 * Resumes all pending operations. 
	 * 
	 * @param callback system event callback.
	 * @throws PDStorageManagerException when SDK failed
	 */
	void resumeOperations(IPDStorageManager$IPDStorageResumeCallback<K, T> callback) throws PDStorageManagerException;

	/**
	 * Pauses an operation.
	 * <br> A paused operation can be resumed with {@link IPDStorageManager#resume(String, IPDStorageManager$IPDStorageResumeCallback)}
	 * 
	 * @param operationId identifier
	 * @throws PDStorageManagerException when SDK failed
	 */
	void pause(String operationId) throws PDStorageManagerException;
	
	/**
	 * Pauses all operations.
	 * <br> Paused operations can be resumed with {@link IPDStorageManager#resumeOperations(IPDStorageManager$IPDStorageResumeCallback)}
	 * 
	 * @throws PDStorageManagerException when SDK failed
	 */
	void pauseOperations() throws PDStorageManagerException;
	
	/**
	 * Cancel all pending operations.
	 * 
	 * @throws PDStorageManagerException when SDK failed
	 */
	void cancelOperations() throws PDStorageManagerException;
   
	/**
	 * Cancel an operation.
	 * 
	 * @param operationId identifier of the operation
	 */
	void cancel(String operationId);
	
    /**
     * Return pending operations.
     * @return the list
     */
    List<IPDOperation> getPendingOperations();
    
	/**
     * Returns cached storage informations like {@link IPDStorageInfo#getTotal()}, {@link IPDStorageInfo#getAvailable()}, {@link IPDStorageInfo#getFilesCount()}, {@link IPDStorageInfo#getFoldersCount()}.
     * 
     * @return the cached information
     */
   IPDStorageInfo getInfoFromCache();
   
    /**
     * Retrieves storage informations like {@link IPDStorageInfo#getTotal()}, {@link IPDStorageInfo#getAvailable()}, {@link IPDStorageInfo#getFilesCount()}, {@link IPDStorageInfo#getFoldersCount()}
     * from the storage.
     * 
     * @param callback dedicated.
     *
     * @throws PDStorageManagerException when SDK failed
     */
	 void getInfo(IPDStorageManager$IPDStorageInfoCallback callback) throws PDStorageManagerException;
	 
    /**
     * Set the preferences.
     * @param pref the new preferences
     */
    void setPreference(P pref);
    
    /**
     * Returns the preferences.
     * @return the current preferences
     */
    P getPreference();
}
