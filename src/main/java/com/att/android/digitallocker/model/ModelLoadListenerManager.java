package com.att.android.digitallocker.model;

import com.att.android.digitallocker.model.CachingModelLoader.LoadFailedListener;
import com.att.android.digitallocker.model.CachingModelLoader.LoadSuccessfulListener;
import com.att.eds.digitallocker.bsca.actions.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class keeps track of which load operations are in progress and what kinds of listeners should be notified when the operation completes.
 * This class allows for callers to register listeners while a load operation is in progress.
 * See CachingModelLoader for further documentation.
 */
class ModelLoadListenerManager
{
    /**
     * Keeps track of which operations are in progress
     */
    private Set<String> inProgressOperations = new HashSet<String>();

    /**
     * Keeps track of the listeners for when an operation is completed successfully
     */
    private Map<String, List<LoadSuccessfulListener>> operationSuccessListeners = new HashMap<String, List<LoadSuccessfulListener>>();

    /**
     * Keeps track of the listeners for when an operation has failed
     */
    private Map<String, List<LoadFailedListener>> operationFailureListeners = new HashMap<String, List<LoadFailedListener>>();

    /**
     * Adds listeners to the specified operation, then returns true if the operation was already in progress.  
     * It's possible to add the same listeners more than once, but only one of each listener will be added.
     * Both listeners are optional.
     */
    public boolean addListeners(String operationIdentifier, LoadSuccessfulListener loadSuccessfulListener, LoadFailedListener loadFailedListener)
    {
        if (loadSuccessfulListener != null)
        {
            List<LoadSuccessfulListener> listeners = getSuccessListeners(operationIdentifier);
            // contains uses equals, so a listener registered twice is notified once.
            if (!listeners.contains(loadSuccessfulListener))
                listeners.add(loadSuccessfulListener);
        }
        if (loadFailedListener != null)
        {
            List<LoadFailedListener> listeners = getFailureListeners(operationIdentifier);
            if (!listeners.contains(loadFailedListener))
                listeners.add(loadFailedListener);
        }
        // The operation is marked in progress even when both listeners are null. A true result
        // lets the caller join the running load instead of starting another.
        boolean wasAlreadyInProgress = inProgressOperations.contains(operationIdentifier);
        inProgressOperations.add(operationIdentifier);
        return wasAlreadyInProgress;
    }
    
    public void finishOperation(String operationIdentifier, Action lastAction)
    {
        // Get the listeners that care about the operation
        List<LoadSuccessfulListener> successListeners = new ArrayList<LoadSuccessfulListener>(getSuccessListeners(operationIdentifier));
        List<LoadFailedListener> failureListeners = new ArrayList<LoadFailedListener>(getFailureListeners(operationIdentifier));
        
        // Clear out the listeners for further calls
        getSuccessListeners(operationIdentifier).clear();
        // The lists are cleared rather than removed, so each identifier keeps an empty entry that
        // is reused by the next load.
        getFailureListeners(operationIdentifier).clear();
        
        // The operation is removed before its listeners run, so a listener may start a new load for it.
        inProgressOperations.remove(operationIdentifier);
        
        // Only one list is notified, chosen by the last Action's success flag; the other list is
        // cleared without being called.
        if (lastAction.isSuccessful())
        {
            for (LoadSuccessfulListener listener : successListeners)
                listener.onLoadComplete();
        }
        else
        {
            for (LoadFailedListener listener : failureListeners)
                listener.onLoadFailed(lastAction);
        }
    }
    
    private List<LoadSuccessfulListener> getSuccessListeners(String operationIdentifier)
    {
        List<LoadSuccessfulListener> result = operationSuccessListeners.get(operationIdentifier);
        // Lists are created on first use, so these getters never return null.
        if (result == null)
        {
            result = new ArrayList<LoadSuccessfulListener>();
            operationSuccessListeners.put(operationIdentifier, result);
        }
        return result;
    }
    
    private List<LoadFailedListener> getFailureListeners(String operationIdentifier)
    {
        List<LoadFailedListener> result = operationFailureListeners.get(operationIdentifier);
        if (result == null)
        {
            result = new ArrayList<LoadFailedListener>();
            operationFailureListeners.put(operationIdentifier, result);
        }
        return result;
    }
}
