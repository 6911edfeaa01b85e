/*
 * Runs and tracks storage operations for one account. Each request becomes an operation task plus
 * an operation thread that holds the caller's callback, and the base manager's operationThreads
 * map is the registry that every lookup, cancel, pause and resume uses. Controller events go to
 * the manager's own storageCallback and resumeCallback. These notify every registered observer
 * first, then forward to the callback stored on the thread found by operation id. Pausing keeps
 * controller-supplied paused data so that resumeTask can later build a new task from it; without
 * that data the operation is cancelled instead. init must run first, and release undoes its
 * listener registration.
 */
package com.minonia.cloudsdk.impl.pdstorage;

import android.content.Context;
import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationState;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.authentication.EPermission;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDCreateOption;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStoragePreferences;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.EPDContentPermissionAccessibility;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.cloudsdk.impl.BPDManager;
import com.minonia.cloudsdk.impl.IPausedData;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.api.PDOperationImpl;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.authentication.BAuthenticationManagerImpl;
import com.minonia.cloudsdk.impl.authentication.IAuthenticationListenerRegistration;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.pdstorage.media.BPDPausableOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.PDMediaItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDStorageInfoImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.ServiceUnavailableHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * The <b>BPDStorageManager</b> represents the base PD storage management: it starts, cancels, pauses and resumes
 * the storage operations and notifies the registered observers.
 *
 * @param <K>
 *            The type of IPDKey the media files identifiers.
 * @param <T>
 *            The type of IPDItem the media files.
 */
public abstract class BPDStorageManager<K extends IPDKey, T extends IPDItem<K>, C extends IPDKey, P extends IPDStoragePreferences, O extends IPDStorageManager.IPDStorageCallback<K, T>, R extends IPDStorageManager.IPDStorageResumeCallback<K, T>>
        extends BPDManager<K, T>
    	implements BAuthenticationManagerImpl.IAuthenticationManagerListener, ServiceUnavailableHandler.IServiceUnavailableHandler {

    /**
     * Observers told about every storage event, before the operation's own callback; created in
     * init, so null until init runs.
     */
    protected PDStorageCallbackObserverList<K, T, O> callbackObservers;
    /**
     * Observers for resume events, fed by the PDStorageResumeCallback instance held in
     * resumeCallback.
     */
    protected PDStorageResumeCallbackObserverList<K, T, R> resumeCallbackObservers;
    /**
     * Dispatcher for storage events: observers first, then the callback on the thread registered
     * under the event's operation id.
     */
    public IPDStorageManager.IPDStorageCallback<K, T> storageCallback;
    /**
     * Dispatcher handed to the controller in resumeTask; not to be confused with the resumeTask
     * parameter of the same name.
     */
    protected IPDStorageManager.IPDStorageResumeCallback<K, T> resumeCallback;
    

    @Override
    protected void init(Context context, String accountId) {
        // The base class is initialised first; both observer lists below are given its log.
        super.init(context, accountId);
        
        callbackObservers = new PDStorageCallbackObserverList<K, T, O>(log);
        resumeCallbackObservers = new PDStorageResumeCallbackObserverList<>(log);
        storageCallback = new IPDStorageManager.IPDStorageCallback<K, T>() {
			
			@Override
			public void onStart(String idOperation, K key) {
				// Observers are notified even when no thread is registered for the id; getCallback
				// then returns null and only observers hear the event.
				callbackObservers.notifyStart(idOperation, key);
				IPDStorageManager.IPDStorageCallback<K, T> callback = getCallback(idOperation);
		        if (callback != null) {
		        	callback.onStart(idOperation, key);
		        }
			}
			
			@Override
			public void onProgress(String idOperation, K key, IPDStorageProgressInfo progressInfo) {
				callbackObservers.notifyProgress(idOperation, key, progressInfo);
				IPDStorageManager.IPDStorageCallback<K, T> callback = getCallback(idOperation);
		        if (callback != null) {
		        	callback.onProgress(idOperation, key, progressInfo);
		        }
			}
			
			@Override
			public void onError(String idOperation, K key, PDStorageManagerException e) {
				callbackObservers.notifyError(idOperation, key, e);
				IPDStorageManager.IPDStorageCallback<K, T> callback = getCallback(idOperation);
		        if (callback != null) {
		        	callback.onError(idOperation, key, e);
		        }
			}
			
			@Override
			public void onEnd(String idOperation, T item) {
				callbackObservers.notifyEnd(idOperation, item);
				IPDStorageManager.IPDStorageCallback<K, T> callback = getCallback(idOperation);
		        if (callback != null) {
		        	callback.onEnd(idOperation, item);
		        }
			}
			
        };
        // After this the manager registers itself as an authentication listener, so sign-out and
        // token refresh cancel every running operation through onTokenRefreshed.
        resumeCallback = new PDStorageResumeCallback();
        
        ((IAuthenticationListenerRegistration) CloudSDK.getInstance().getAuthenticationManager())
        	.addListener(this);
    }

    @Override
    public void release() {
    	// The controller factory is released and the listener removed before the base class
    	// releases its own state.
    	PDStorageControllerFactory.release();
        ((IAuthenticationListenerRegistration) CloudSDK.getInstance().getAuthenticationManager())
        	.removeListener(this);
    	super.release();
    }

    public void registerObserver(O callback) {
    	// A null callback is ignored rather than added to the list.
    	if (callback != null) {
    		callbackObservers.addListener(callback);
    	}
    }

    public void unregisterObserver(O callback) {
    	if (callback != null) {
    		callbackObservers.removeListener(callback);
    	}
    }

    public void registerResumeObserver(R callback) {
    	if (callback != null) {
    		resumeCallbackObservers.addListener(callback);
    	}
    }

    public void unregisterResumeObserver(R callback) {
    	if (callback != null) {
    		resumeCallbackObservers.removeListener(callback);
    	}
    }

    /**
     * Preferences are not kept at this level: the setter ignores its argument and getPreference
     * below returns null.
     */
    public void setPreference(P preference) {
    }

    public P getPreference() {
    	return null;
    }

    /**
     * Runs asynchronously as a GETINFO operation with no key and no storage callback, so the
     * result reaches only the info callback, not the storage observers.
     */
    public void getInfo(final IPDStorageManager.IPDStorageInfoCallback callback) throws PDStorageManagerException {
		startOperation(EPDOperationType.GETINFO, null, null,
			new OperationTask() {
				@Override
				public void run() {
					try {
			        	// Turning the access error into a PDStorageManagerException sends it down
			        	// the same onError path as a controller failure.
			        	CloudSDKException error = getAccessError();
			        	if (error != null) {
			        		throw new PDStorageManagerException(error);
			        	}

			        	IPDStorageInfo info = PDStorageControllerFactory.getController(context).getStorageInfo((AccessInfoImpl) getAccessInfo());
			        	if (callback != null) {
							callback.onEnd(info);
			        	}
					}
					catch (PDStorageManagerException e) {
						if (callback != null) {
							callback.onError(e);
						}
					}
					// Reached after success or after a PDStorageManagerException, so the
					// operation's id is dropped in both cases.
					removeOperation(getOperationId());
				}
			}
		);
    }

    /**
     * Reads the info cached on the access info without contacting the controller;
     * checkFileSizeQuota treats a null here as not yet loaded.
     */
    public IPDStorageInfo getInfoFromCache() {
    	return ((AccessInfoImpl)getAccessInfo()).getStorageInfo();
    }

    public String create(T itemParam, C parentKey, IPDCreateOption option, IPDStorageManager.IPDStorageCallback<K, T> callback) throws PDStorageManagerException {
    	// Creation fails with ERR_NOT_IMPLEMENTED unless a subclass overrides create.
    	throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_NOT_IMPLEMENTED);
    }
    
    public void cancelOperations() throws PDStorageManagerException {
		// The emptiness check runs outside the lock. Inside it, every operation is cancelled
		// without removal, and its id is collected.
		if (!operationThreads.isEmpty()) {
			synchronized (operationThreads) {
				List<String> cancelledIdOperations = new ArrayList<String>(operationThreads.size());
				for (BPDManager.BPDOperationThread operation : operationThreads.values()) {
					try {
						// Null threads and empty ids are skipped. A RuntimeException from any one
						// cancel ends the loop, and ids collected so far are not passed to
						// removeTasks.
						if (operation != null && !operation.getIdOperation().isEmpty()) {
							cancelTask(operation.getIdOperation(), false);
							cancelledIdOperations.add(operation.getIdOperation());
						}
					} catch (RuntimeException ex) {
						throw new PDStorageManagerException(ex);
					}
				}
				// cancelOperation is called only after the loop over operationThreads.values() has
				// finished.
				removeTasks(cancelledIdOperations);
			}
		}
	}
    
    /**
     * Null and empty ids are skipped; every id, including skipped ones, is logged first.
     */
    private void removeTasks(List<String> idOperations) {
		if (!idOperations.isEmpty()) {
			for (String idOp : idOperations) {
		    	log.i("removeTasks idOp " + idOp);
				if (!TextUtils.isEmpty(idOp)) {
					cancelOperation(idOp);
				}
			}
		}
	}

    public void cancel(String idOperation) {
    	// Cancels and removes in one step, unlike cancelOperations, which delays removal until its
    	// loop ends.
    	cancelTask(idOperation, true);
    }

    /**
     * SneakyThrows lets the checked PDStorageManagerException leave this method, and therefore
     * cancel, although neither declares it.
     */
    @SneakyThrows
    private void cancelTask(String idOperation, boolean removeTask) {
		try {
			// The state becomes CANCELING before the controller is asked to stop the operation;
			// removal comes last and only when removeTask is true.
			setOperationState(idOperation, EPDOperationState.CANCELING);
			PDStorageControllerFactory.getController(this.context).cancelOperation(idOperation);
			if (removeTask) {
				cancelOperation(idOperation);
		    }
		} catch (RuntimeException e) {
		   	log.e("cancel", e);
			throw new PDStorageManagerException(e);
		}
	}

    public void pauseOperations() throws PDStorageManagerException {
		// Operations already PAUSING or PAUSED are left alone. Each other one is paused as
		// resumable without removal, and those for which pauseTask returns no paused data are
		// collected.
		if (!operationThreads.isEmpty()) {
			synchronized (operationThreads) {
				List<String> pausedIdOperations = new ArrayList<String>(operationThreads.size());
				for (BPDManager.BPDOperationThread operation : operationThreads.values()) {
					if (operation != null && !operation.getIdOperation().isEmpty()) {
						if (operation.getStateOperation() == EPDOperationState.PAUSING
								|| operation.getStateOperation() == EPDOperationState.PAUSED) {
					    	log.d("pauseOperations() operation " + operation.getId()
					    			+ " already in state " + operation.getStateOperation());
							continue;
						}
						// pauseTask has already marked an operation CANCELED when it returns null,
						// so the ids gathered here are removed after the loop.
						IPausedData pausedData = pauseTask(operation.getIdOperation(), false,
								true);
						if (pausedData == null) {
							pausedIdOperations.add(operation.getIdOperation());
						}
					}
				}
				// A PDStorageManagerException thrown by pauseTask inside the loop skips this call,
				// leaving earlier null-data ids in the map.
				removeTasks(pausedIdOperations);
			}
		}
	}

    public void pause(String idOperation) throws PDStorageManagerException {
		// With removeTask true, an operation without paused data is cancelled and removed at once.
		pauseTask(idOperation, true, true);
	}

	/**
	 * The state becomes PAUSING, then the controller supplies the paused data. Null data means the
	 * operation can only be cancelled; otherwise pauseOperation stores the data. The returned data
	 * lets batch callers see which operations were cancelled instead.
	 */
	private IPausedData pauseTask(String idOperation, boolean removeTask, boolean resumable) throws PDStorageManagerException {
		IPausedData pausedData = null;
		try {
			setOperationState(idOperation, EPDOperationState.PAUSING);
			pausedData = PDStorageControllerFactory.getController(this.context).loadPausedData(idOperation, resumable);
			if (pausedData == null) {
		    	log.d("pause() idOperation " + idOperation + " has no data to be set in pause: cancel it.");
				// without paused data the operation can only be cancelled
				if (removeTask) {
					cancelOperation(idOperation);
				}
				else {
					// Only the state changes here; the thread stays in operationThreads until the
					// caller removes its id.
					setOperationState(idOperation, EPDOperationState.CANCELED);
				}
			}
			else {
		    	log.d("pause() idOperation " + idOperation + " has data to be set in pause.");
				pauseOperation(idOperation, pausedData);
			}
		} catch (RuntimeException e) {
		   	log.e("pause", e);
	   		// Any RuntimeException leaves the operation TERMINATED before it is rethrown as a
	   		// PDStorageManagerException.
	   		setOperationState(idOperation, EPDOperationState.TERMINATED);
			throw new PDStorageManagerException(e);
		}
		return pausedData;
	}

    /**
     * Each registered operation is resumed with the given resume callback and no storage callback.
     * The existing id of each operation whose resumeTask returned non-null is removed after the
     * loop.
     */
    public void resumeOperations(final IPDStorageManager.IPDStorageResumeCallback<K, T> callback) throws PDStorageManagerException {
		if (!operationThreads.isEmpty()) {
			synchronized (operationThreads) {
				List<String> resumedIdOperations = new ArrayList<String>(operationThreads.size());
				for (BPDManager.BPDOperationThread operation : operationThreads.values()) {
					if (operation != null && !operation.getIdOperation().isEmpty()) {
						if (this.resumeTask(operation.getIdOperation(), callback, null, false) != null) {
							resumedIdOperations.add(operation.getIdOperation());
						}
					}
				}
				removeTasks(resumedIdOperations);
			}
		}
	}

    /**
     * Builds a new task from the paused thread's data, type and key and starts it under a
     * PDStorageResumeOperationThread. It returns startOperation's result, or null when a failure
     * is sent to this.resumeCallback.
     */
    protected final String resumeTask(final String idOperation, final IPDStorageManager.IPDStorageResumeCallback<K, T> resumeCallback,
            final IPDStorageManager.IPDStorageCallback<K, T> callback, final boolean removeTask) throws PDStorageManagerException {

        String result = null;
        try {
            // A null thread means the id is unknown. The exception thrown here is caught below and
            // reported through this.resumeCallback once init has set it.
            BPDOperationThread operationThread = resumeOperation(idOperation);
            if (operationThread == null) {
                log.e("Cannot resume the unknown operation " + idOperation);
                throw new PDStorageManagerException(CloudSDKException.ErrorCode.OPERATION_FAILED,
                        "Cannot resume the unknown operation " + idOperation);
            }
            // The operation, paused data, type and key are captured now, before the task is built,
            // so the new task keeps working from the old thread's values.
            final PDOperationImpl pdOperationImpl = (PDOperationImpl)getOperation(idOperation);
            final IPausedData pausedData = operationThread.getPausedData();
            EPDOperationType operationType = operationThread.getType();
            IPDKey pdKey = operationThread.getPDKey();

            OperationTask task = new OperationTask() {

            	// init sets op and transferOperation, and run reads them, so run relies on init
            	// having completed without error.
            	private IPDOperation op;
            	private BPDPausableOperation transferOperation;

            	// Returning false stops the task. An access error returns false at once, and
            	// caught exceptions set result to false after both callbacks are told.
            	@Override
				public boolean init() {
                    boolean result = true;
                    try {
                        op = getOperation(getOperationId());
                        // Attaches the per-operation storage callback to this task's resume thread
                        // so that getCallback can find it for storageCallback events.
                        if (!TextUtils.isEmpty(op.getId()) && operationThreads.containsKey(op.getId())) {
                            if (operationThreads.get(op.getId()) instanceof PDStorageResumeOperationThread) {
                                PDStorageResumeOperationThread pdStorageThread = (PDStorageResumeOperationThread) operationThreads.get(op.getId());
                                if (pdStorageThread != null) {
                                    pdStorageThread.miPDStorageCallback = callback;
                                }
                            }
                        }

                        CloudSDKException error = getAccessError();
                        if (error != null) {
                            if (resumeCallback != null) {
                                resumeCallback.onError(null, null, null, new PDStorageManagerException(error));
                            }
                            if (callback != null) {
                                callback.onError(null, null,  new PDStorageManagerException(error));
                            }
                            return false;
                        }

                        // With removeTask true (as from onRetry), the operation under idOperation
                        // is marked CANCELED and removed before the controller resumes it.
                        if (removeTask) {
                            // cancel it before resume it.
                            setOperationState(idOperation, EPDOperationState.CANCELED);
                            removeOperation(idOperation);
                        }
                        // The controller receives the manager's dispatcher rather than the
                        // parameter. Events therefore reach observers first, then the parameter
                        // through the thread's miPDStorageResumeCallback.
                        transferOperation = PDStorageControllerFactory.getController(context).
                                resumeOperation(op, pdOperationImpl, pausedData, BPDStorageManager.this.resumeCallback, callback,
                                        getAccessInfo());
                    } catch (NullPointerException ex) {
                        log.e(ex.getMessage(), ex);
                        if (resumeCallback != null) {
                            resumeCallback.onError(null, null, null, new PDStorageManagerException(ex));
                        }
                        if (callback != null) {
                            callback.onError(null, null,  new PDStorageManagerException(ex));
                        }
                        result = false;
                    } catch (RuntimeException ex) {
                        log.e(ex.getMessage(), ex);
                        if (resumeCallback != null) {
                            resumeCallback.onError(idOperation, getOperation(idOperation), null, new PDStorageManagerException(ex));
                        }
                        if (callback != null) {
                            callback.onError(idOperation, null,  new PDStorageManagerException(ex));
                        }
                        result = false;
                    }
                    return result;
                }

                @Override
				public void run() {

                    try {
                        PDStorageControllerFactory.getController(context).registerOperation(op, transferOperation);
                        // An op still PAUSED goes to handleOperation, which for a PAUSED op takes
                        // its early branch. It reapplies the paused data, or re-sets the state,
                        // and returns before pauseTask.
                        if (op.getState() == EPDOperationState.PAUSED) {
                            handleOperation(op, 2048);
                        }
                    } catch (NullPointerException ex) {
                        log.e(ex.getMessage(), ex);
                        if (resumeCallback != null) {
                            resumeCallback.onError(null, null, null, new PDStorageManagerException(ex));
                        }
                        if (callback != null) {
                            callback.onError(null, null,  new PDStorageManagerException(ex));
                        }
                    }
                    finally {
                        // The task's operation id is removed whether or not registration failed.
                        removeOperation(getOperationId());
                    }
                }
            };
            // The new thread holds the resume callback passed in; its storage callback stays null
            // until init fills it in.
            result = startOperation(task, new PDStorageResumeOperationThread(operationType, pdKey, task, resumeCallback));
        } catch (PDStorageManagerException ex) {
            log.e(ex.getMessage(), ex);
            // The exception is rethrown only while the dispatcher field is null, which is before
            // init; otherwise it goes to the dispatcher and the method returns null.
            if (this.resumeCallback == null) {
                throw ex;
            }
            this.resumeCallback.onError(idOperation, getOperation(idOperation), null, ex);
        }

        return result;
    }

    /**
     * Returns miPDStorageCallback from either thread type registered under the id, and null for an
     * empty id, an unknown id or any other thread class.
     */
    final IPDStorageManager.IPDStorageCallback<K, T> getCallback(String idOperation) {
        IPDStorageManager.IPDStorageCallback<K, T> callback = null;
        if (!TextUtils.isEmpty(idOperation) && operationThreads.containsKey(idOperation)) {
            if (operationThreads.get(idOperation) instanceof PDStorageOperationThread) {
                PDStorageOperationThread<K, T, O> operationThread = (PDStorageOperationThread<K, T, O>) operationThreads.get(idOperation);
                if (operationThread != null) {
                    callback = operationThread.miPDStorageCallback;
                }
            } else if (operationThreads.get(idOperation) instanceof PDStorageResumeOperationThread) {
                PDStorageResumeOperationThread<K, T, R, O> operationThread = (PDStorageResumeOperationThread<K, T, R, O>) operationThreads.get(idOperation);
                if (operationThread != null) {
                    callback = operationThread.miPDStorageCallback;
                }
            }
        }
        return callback;
    }

    @SuppressWarnings("unchecked")
    protected final String startOperation(EPDOperationType type, K key, O callback, OperationTask task) {
        return startOperation(task, new PDStorageOperationThread<K, T, O>(type, key, task, callback));
    }

    /**
     * Static, so it uses the global authentication manager instead of this manager's account; a
     * repository without access info raises INVALID_ACCESS_INFO.
     */
    public static boolean isRepositoryMine(final String repositoryId) throws PDStorageManagerException {
    	IAccessInfo accessInfo = ((IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager())
    			.getAccessInfo(repositoryId);
        if (accessInfo == null) {
            throw new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_ACCESS_INFO, "no authentication info associated to the repository " + repositoryId);
        } else {
            return accessInfo.isMine();
        }
    }
    
    protected static boolean hasWritePermission(final AccessInfoImpl accessInfo) {
    	// A non-groupspace account can always write; a groupspace account needs READWRITE. For
    	// example, groupspace with read-only permission gives false.
    	return !accessInfo.isGroupspace() || accessInfo.getPermissions() == EPermission.READWRITE;
    }
    

    /**
     * Authentication success needs no action here.
     */
    @Override
	public final void onAuthenticated() {
	}

	@Override
	public final void onUnauthenticated() {
		// Losing authentication is handled like a token refresh: every operation is cancelled.
		onTokenRefreshed();		
	}

	@Override
	public void onTokenRefreshed() {
    	// Cancel failures are only logged, because this runs as a listener callback.
    	try {
    		cancelOperations();
    	}
    	catch (PDStorageManagerException ex) {
   			log.e(ex.getMessage(), ex);
    	}
    }

	/**
	 * The answer is the current account's write permission, read fresh from the authentication
	 * manager.
	 */
	public final boolean loadOperations() {
		// check the write permission of the current account
		final AccessInfoImpl accessInfo = (AccessInfoImpl)
				((IAuthenticationManagerEx) CloudSDK.getInstance().getAuthenticationManager()).
    			getAccessInfo(accountId);
		return hasWritePermission(accessInfo);
	}
	
    /**
     * Only a PAUSED operation is resumed. resumeTask gets no resume callback and removeTask true,
     * and the storage callback is read before the old operation is removed.
     */
    @Override
    public final void onRetry(String idOperation) {
    	// resume a paused operation
    	if (getOperation(idOperation) != null && getOperation(idOperation).getState()==EPDOperationState.PAUSED) {
    		try {
	    		this.resumeTask(idOperation,null,getCallback(idOperation),true);
	    	} catch (PDStorageManagerException e) {
				log.e(e.getMessage(), e);
			}
    	}
    	else {
    		// invalid parameter: operation not found
    		log.e("tryToResume invalid parameter operation not found " + idOperation);
    	}
    }

    @Override
	public final void onServiceUnavailable(String idOperation, int operationTransferMode) {
		IPDOperation operation = getOperation(idOperation);
		// operationTransferMode is not used; flag 1024 selects the non-removing, non-resumable
		// pause in handleOperation.
		handleOperation(operation, 1024);
	}
    
    /**
     * A null operation is ignored. PAUSING or PAUSED operations keep their state, with paused data
     * reapplied if present. Any other state reaches pauseTask, where flag 1024 gives removeTask
     * false and resumable false, and any other flag, such as 2048, gives true for both.
     */
    public final void handleOperation(IPDOperation operation, int flag) {
        if (operation != null) {
            // operation is already pausing or paused
            if (operation.getState() == EPDOperationState.PAUSING
                    || operation.getState() == EPDOperationState.PAUSED) {
                log.e("onServiceUnavailable operation is in pause or pausing " + operation.getState());
                if (((PDOperationImpl)operation).getPausedData()!=null) {
                    try {
                		pauseOperation(operation.getId(), ((PDOperationImpl)operation).getPausedData());
                    } catch (RuntimeException e) {
                    	log.e("onServiceUnavailable", e);
                    }
                }
                else {
                    log.e("onServiceUnavailable operation is in state " + operation.getState()
                    		+ " " + operation.getId());
                	setOperationState(operation.getId(), operation.getState());
                }
                return;
            }
            try {
	            // pause the operation; with flag 1024 it is neither removed nor resumable
	            pauseTask(operation.getId(), (flag!=1024),
	            		(flag!=1024));
            }
            catch (PDStorageManagerException e) {
  	    		log.e(e.getMessage(), e);
              }
        }

    }

	/**
	 * Fetches pages of 20 with a one-based page index and keeps going while page times 20 is below
	 * the total. For a total of 45, pages 1, 2 and 3 are fetched (20, 40, then 60 is not below
	 * 45). Keys are appended to the caller's list without clearing it.
	 */
	@SuppressWarnings("unchecked")
	final public void retrieveAllContentList2(List<IPDMediaKey> retListMediaKey, PDMediaItem pdMediaItem, String groupType, boolean shareOnly) throws PDStorageManagerException {
        try {
            int totalCount = 0;
			// An empty group type is refused. A group type other than the two handled leaves
			// totalCount at 0, so the loop runs once and makes no request.
			if (TextUtils.isEmpty(groupType)) {
				throw new PDStorageManagerException(CloudSDKException.ErrorCode.INVALID_PARAMETER);
			}
            int start = 0;
			final int batchLimit = 20;
			do {
				start++;
				if (groupType.equalsIgnoreCase("image-video")) {
					totalCount = PDStorageControllerFactory.getController(context)
							.updateMediaItemField(pdMediaItem, batchLimit, start, groupType, getAccessInfo());
				} else if (groupType.equalsIgnoreCase("music")) {
					totalCount = PDStorageControllerFactory.getController(context)
							.insertMediaItem(pdMediaItem, batchLimit, start, groupType, getAccessInfo());
				}
			log.i("retrieveAllContentList() totalCount " + totalCount
					+ " pageIndex " + start
                    + " groupType " + groupType);
			} while (start * batchLimit < totalCount) ;

        	// Keys are taken from pdMediaItem's contents only after all pages are fetched, so
        	// whatever the controller calls left there is what gets filtered.
        	if (pdMediaItem.getContents() != null && !pdMediaItem.getContents().isEmpty()) {
				for (IPDMediaItem mediaItem : (List<IPDMediaItem>) pdMediaItem.getContents()) {
            		if (shareOnly) {
	            		// With shareOnly, an item whose content permission is null is excluded
	            		// just like a non-SHARE item.
	            		if (mediaItem.getContentPermission() != null && mediaItem.getContentPermission().getAccessibility() == EPDContentPermissionAccessibility.SHARE) {
							retListMediaKey.add((IPDMediaKey) mediaItem.getKey());
	            		}
						else {
							log.i("retrieveAllContentList() exclude item " + mediaItem.getName());
						}
            		}
					else {
            			retListMediaKey.add((IPDMediaKey) mediaItem.getKey());
            		}
	     		}
			}
		} catch (CloudSDKException e) {
			throw new PDStorageManagerException(e);
		}
		log.i("retrieveAllContentList() retListMediaKey.size " + retListMediaKey.size());
	}

	/**
	 * check the file size with the available space.
	 * Load it in cache if not available or if available cached space is equal to -1
	 * @param length		the file length in Bytes
	 * @param accessInfo	the associated access info
	 * @throws PDStorageManagerException	if the file size is greater than the available space.
	 */
	final protected void checkFileSizeQuota(long length, final AccessInfoImpl accessInfo) throws PDStorageManagerException {		
		// Uses the cached info unless it is null or shows -1 available, in which case the
		// controller is asked. If the info is still null, no limit is applied. For example, 1000 B
		// available and a 1500 B file throw ERR_FILE_CONTENT_TOO_LARGE, while a file of exactly
		// 1000 B passes.
		IPDStorageController controller = PDStorageControllerFactory.getController(this.context);
		IPDStorageInfo storageInfo = accessInfo.getStorageInfo();
		
		if (storageInfo == null || (storageInfo != null && ((PDStorageInfoImpl) storageInfo).getAvailable() == -1)) {
			 storageInfo = controller.getStorageInfo(accessInfo);
		}
		if (storageInfo != null && storageInfo.getAvailable() < length) {
			log.i("checkFileSizeQuotaStorageInfo: getCachedStorageInfo not compliant: "
	         		+ storageInfo.getAvailable() + " file2.length() " + length);
			throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_FILE_CONTENT_TOO_LARGE,
					"the file size (" + length + " B) is greater than the available space ("
			        					+ storageInfo.getAvailable() + " B).");
		}
	}

	final public void checkFileSize(long length) throws PDStorageManagerException {
		// Checks against the current account's access info.
		checkFileSizeQuota(length, (AccessInfoImpl)getAccessInfo());
	}

    /**
     * Carries the resume callback from construction; the storage callback starts null and is set
     * by the resume task's init. Both fields are transient, so Java serialisation leaves them out.
     */
    public static class PDStorageResumeOperationThread<K extends IPDKey, T extends IPDItem<K>, R extends IPDStorageManager.IPDStorageResumeCallback<K, T>, O extends IPDStorageManager.IPDStorageCallback<K, T>>
            extends BPDOperationThread {
        protected transient R miPDStorageResumeCallback;
        protected transient O miPDStorageCallback;

        public PDStorageResumeOperationThread(EPDOperationType type, IPDKey idItem, OperationTask task, R callback) {
            super(type, idItem, task);
            miPDStorageResumeCallback = callback;
            miPDStorageCallback = null;
        }
    }

    /**
     * Thread for ordinary operations, holding the caller's storage callback for getCallback.
     */
    public static class PDStorageOperationThread<K extends IPDKey, T extends IPDItem<K>, O extends IPDStorageManager.IPDStorageCallback<K, T>>
            extends BPDOperationThread {
        protected transient O miPDStorageCallback;

        public PDStorageOperationThread(EPDOperationType type, IPDKey idItem, OperationTask task, O callback) {
            super(type, idItem, task);
            miPDStorageCallback = callback;
        }
    }

    /**
     * Each method notifies the resume observers, then forwards to the miPDStorageResumeCallback of
     * the PDStorageResumeOperationThread under the id. Empty ids, unknown ids and other thread
     * classes reach only the observers.
     */
    class PDStorageResumeCallback implements IPDStorageManager.IPDStorageResumeCallback<K, T> {


        @Override
        public void onStart(String idOperation, IPDOperation op, K key) {
            resumeCallbackObservers.notifyStart(idOperation, op, key);
            IPDStorageManager.IPDStorageResumeCallback<K, T> callback = null;
            if (!TextUtils.isEmpty(idOperation) && operationThreads.containsKey(idOperation)) {
                if (operationThreads.get(idOperation) instanceof PDStorageResumeOperationThread) {
                    PDStorageResumeOperationThread<K, T, R, O> operationThread = (PDStorageResumeOperationThread<K, T, R, O>) operationThreads.get(idOperation);
                    if (operationThread != null) {
                        callback = operationThread.miPDStorageResumeCallback;
                    }
                }
            }
            if (callback != null) {
                callback.onStart(idOperation, op, key);
            }

        }

        @Override
        public void onProgress(String idOperation, IPDOperation op, K key, IPDStorageProgressInfo progressInfo) {
            resumeCallbackObservers.notifyProgress(idOperation, op, key, progressInfo);
            IPDStorageManager.IPDStorageResumeCallback<K, T> callback = null;
            if (!TextUtils.isEmpty(idOperation) && operationThreads.containsKey(idOperation)) {
                if (operationThreads.get(idOperation) instanceof PDStorageResumeOperationThread) {
                    PDStorageResumeOperationThread<K, T, R, O> operationThread = (PDStorageResumeOperationThread<K, T, R, O>) operationThreads.get(idOperation);
                    if (operationThread != null) {
                        callback = operationThread.miPDStorageResumeCallback;
                    }
                }
            }
            if (callback != null) {
                callback.onProgress(idOperation, op, key, progressInfo);
            }

        }

        @Override
        public void onError(String idOperation, IPDOperation op, K key, PDStorageManagerException error) {
            resumeCallbackObservers.notifyError(idOperation, op, key, error);
            IPDStorageManager.IPDStorageResumeCallback<K, T> callback = null;
            if (!TextUtils.isEmpty(idOperation) && operationThreads.containsKey(idOperation)) {
                if (operationThreads.get(idOperation) instanceof PDStorageResumeOperationThread) {
                    PDStorageResumeOperationThread<K, T, R, O> operationThread = (PDStorageResumeOperationThread<K, T, R, O>) operationThreads.get(idOperation);
                    if (operationThread != null) {
                        callback = operationThread.miPDStorageResumeCallback;
                    }
                }
            }
            if (callback != null) {
                callback.onError(idOperation, op, key, error);
            }
        }

        @Override
        public void onEnd(String idOperation, IPDOperation op, T item, File outputFile) {
            // The output file is passed unchanged to both the observers and the thread's callback.
            resumeCallbackObservers.notifyEnd(idOperation, op, item, outputFile);
            IPDStorageManager.IPDStorageResumeCallback<K, T> callback = null;
            if (!TextUtils.isEmpty(idOperation) && operationThreads.containsKey(idOperation)) {
                if (operationThreads.get(idOperation) instanceof PDStorageResumeOperationThread) {
                    PDStorageResumeOperationThread<K, T, R, O> operationThread = (PDStorageResumeOperationThread<K, T, R, O>) operationThreads.get(idOperation);
                    if (operationThread != null) {
                        callback = operationThread.miPDStorageResumeCallback;
                    }
                }
            }
            if (callback != null) {
                callback.onEnd(idOperation, op, item, outputFile);
            }
        }
    }
}
