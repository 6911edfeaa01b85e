package com.minonia.cloudsdk.api.pdstorage;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;

import java.util.List;
import java.io.File;
import java.io.InputStream;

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
    String create(T item, C parent, IPDStorageManager.IPDStorageCallback<K, T> callback) throws PDStorageManagerException;
   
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
    String create(T item, C parent, IPDCreateOption createOpts, IPDStorageManager.IPDStorageCallback<K, T> callback) throws PDStorageManagerException;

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
    String replace(T folderItem, IPDStorageManager.IPDStorageCallback<K, T> callback) throws PDStorageManagerException;

	/**
	 * Expunges an item.
	 * 
	 * @param mediaKey item to expunge
	 *            
	 * @param callback system event callback
	 * @return the operation id in case if it's a long operation
	 * @throws PDStorageManagerException when SDK failed
	 */
	String expunge(K mediaKey, IPDStorageManager.IPDStorageCallback<K, T> callback) throws PDStorageManagerException;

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
    String retrieve(K key, IPDStorageManager.IPDStorageCallback<K, T> callback) throws PDStorageManagerException;
    
	/**
	 * Register a callback to receive information.<br>
	 * Don't use a {@link IPDStorageManager} object directly in the callback.
	 * 
	 * @param callback system event callback.
	 */
	void registerObserver(IPDStorageManager.IPDStorageCallback<K, T> callback);

	/**
	 * Unregister a callback.<br>
	 * Don't use a {@link IPDStorageManager} object directly in the callback.
	 * 
	 * @param callback to remove.
	 */
	void unregisterObserver(IPDStorageManager.IPDStorageCallback<K, T> callback);

	/**
	 * Register a resume callback to receive start operations.<br>
	 * Don't use a {@link IPDStorageManager} object directly in the callback.
	 * 
	 * @param callback system event callback.
	 */
	void registerResumeObserver(IPDStorageManager.IPDStorageResumeCallback<K, T> callback);

	/**
	 * Unregister a resume callback.<br>
	 * Don't use a {@link IPDStorageManager} object directly in the callback.
	 * 
	 * @param callback system event callback.
	 */
	void unregisterResumeObserver(IPDStorageManager.IPDStorageResumeCallback<K, T> callback);
	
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
	 String resume(String operationId, IPDStorageManager.IPDStorageResumeCallback<K, T> callback) throws PDStorageManagerException;

	/**
	 * Resumes all pending operations. 
	 * 
	 * @param callback system event callback.
	 * @throws PDStorageManagerException when SDK failed
	 */
	void resumeOperations(IPDStorageManager.IPDStorageResumeCallback<K, T> callback) throws PDStorageManagerException;

	/**
	 * Pauses an operation.
	 * <br> A paused operation can be resumed with {@link IPDStorageManager#resume(String, IPDStorageManager.IPDStorageResumeCallback)}
	 * 
	 * @param operationId identifier
	 * @throws PDStorageManagerException when SDK failed
	 */
	void pause(String operationId) throws PDStorageManagerException;
	
	/**
	 * Pauses all operations.
	 * <br> Paused operations can be resumed with {@link IPDStorageManager#resumeOperations(IPDStorageManager.IPDStorageResumeCallback)}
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
	 void getInfo(IPDStorageManager.IPDStorageInfoCallback callback) throws PDStorageManagerException;
	 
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

    /**
     * This is the callback you must implement to interact with the SDK asynchronous responses
     * and notifications of {@link IPDStorageManager} operations.
     * 
     * @param <K> item identifier type
     * @param <T> item type
     */
    public interface IPDStorageCallback<K extends IPDKey, T extends IPDItem<K>> {

    	/**
    	 * This method will be called to notify that the task has started and specify the id.
    	 * @param operationId operation identifier
    	 * @param key item identifier
    	 */
    	void onStart(String operationId, K key);

    	/**
    	 * Called when the operation has succeeded.
    	 * 
    	 * @param operationId operation identifier
    	 * @param item the new or updated item
    	 */
    	void onEnd(String operationId, T item);

    	/**
    	 * This method is called when an error occurred during the process.
    	 *  
    	 * @param operationId operation identifier
    	 * @param key item identifier
    	 * @param error the problem
    	 */
    	void onError(String operationId, K key, PDStorageManagerException error);

    	/**
    	 * This method is called to notify the current advancement.
    	 * @param operationId operation identifier
    	 * @param key for key
    	 * @param progress information.
    	 */
    	void onProgress(String operationId, K key, IPDStorageProgressInfo progress);

    }

    /**
     * This is the callback you must implement to get information about storage status.
     *
     */
    public interface IPDStorageInfoCallback {

        /**
         * This method will be called when the task has finished in success.
         * 
         * @param storage informations like {@link IPDStorageInfo#getTotal()}, {@link IPDStorageInfo#getAvailable()}, {@link IPDStorageInfo#getFilesCount()}, {@link IPDStorageInfo#getFoldersCount()}
         */
        void onEnd(IPDStorageInfo storage);

        /**
         * This method will be called when the task has failed.
         *  
         * @param error the error
         */
        void onError(PDStorageManagerException error);
    }

    /**
     * This is the callback you must implement to interact with the SDK asynchronous responses
     * and notifications of resumed operations.
     * 
     * @param <K> item identifier type
     * @param <T> item type
     */
    public interface IPDStorageResumeCallback<K extends IPDKey, T extends IPDItem<K>> {

    	/**
    	 * This method will be called to notify that the task has started and specify the id.
    	 * @param manager manager identifier
    	 * @param op the enqueued operation
    	 * @param key item identifier
    	 */
    	void onStart(String manager, IPDOperation op, K key);

    	/**
    	 * Called when the operation has succeeded.
    	 * 
    	 * @param manager manager identifier
    	 * @param op performed operation
    	 * @param item the resulting item
    	 * @param file resulting file
    	 */
    	void onEnd(String manager, IPDOperation op, T item, File file);

    	/**
    	 * This method is called when an error occurred during the process.
    	 *  
    	 * @param manager manager identifier
    	 * @param op the enqueued operation
    	 * @param key item identifier
    	 * @param error when fail
    	 */
    	void onError(String manager, IPDOperation op, K key, PDStorageManagerException error);

    	/**
    	 * Notifies the current advancement of the transfer.
    	 * 
    	 * @param manager manager identifier
    	 * @param op the enqueued operation
    	 * @param key item identifier
    	 * @param progress information about the transfer
    	 */
    	void onProgress(String manager, IPDOperation op, K key, IPDStorageProgressInfo progress);
    }

    /**
     * Callback method when the operation has produced a stream.
     * 
     * @param <K> item identifier type
     */
    public interface IPDStreamCallback<K> {
    	/**
    	 * Returns an input stream of the operation.
    	 * 
    	 * @param manager manager identifier
    	 * @param key item identifier
    	 * @param stream to transfer data to destination
    	 */
    	void onStart(String manager, K key, InputStream stream);

    	/**
    	 * This method is called when an error occurred during the process.
    	 *  
    	 * @param manager manager identifier
    	 * @param key item identifier
    	 * @param error when fail
    	 */
    	void onError(String manager, K key, PDStorageManagerException error);

    }
}
