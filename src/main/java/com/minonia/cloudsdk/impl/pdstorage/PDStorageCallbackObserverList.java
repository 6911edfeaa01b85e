package com.minonia.cloudsdk.impl.pdstorage;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.api.AbstractObserverList;
import com.minonia.util.Log;

/**
 * This class provides the list of callbacks to notify about the various
 * CloudSDK content processing steps.
 */
public class PDStorageCallbackObserverList<K extends IPDKey, T extends IPDItem<K>, O extends IPDStorageCallback<K, T>> extends AbstractObserverList<O>
{
    /**
     * Constructor with logging.
     */
    public PDStorageCallbackObserverList(Log logger)
    {
        super(logger);
    }

    /**
     * Broadcasts {@link IPDStorageCallback#onStart} to the registered listeners.
     *
     * An exception thrown by a listener is swallowed and the remaining listeners are still notified.
     */
    final void notifyStart(final String basePDOperation, final K key)
    {
        // Only Exception is caught. An Error thrown by a listener leaves the method and skips
        // flushPending.
        try
        {
            // dispatching is raised before the first listener runs and is never lowered in this
            // class.
            dispatching = true;
            for (final IPDStorageCallback<K, T> callback : listeners)
            {
                try
                {
                    callback.onStart(basePDOperation, key);
                }
                catch(final Exception cmE)
                {
                }
            }
        }
        catch(final Exception cmE)
        {
        }
        
        // Runs after the loop, whether the loop finished or a listener threw.
        flushPending();
    }

    /**
     * Broadcasts {@link IPDStorageCallback#onProgress} to the registered listeners.
     *
     * An exception thrown by a listener is swallowed and skips the remaining listeners.
     */
    final void notifyProgress(final String basePDOperation, final K key, final IPDStorageProgressInfo progressInfo)
    {
        // Same dispatch pattern as notifyStart. progressInfo is passed unchanged to every
        // listener.
        try
        {
            dispatching = true;
            for (final IPDStorageCallback<K, T> callback : listeners)
            {
                callback.onProgress(basePDOperation, key, progressInfo);
            }
        }
        catch(final Exception cmE)
        {
        }
        
        flushPending();
    }

    /**
     * Broadcasts {@link IPDStorageCallback#onError} to the registered listeners.
     *
     * An exception thrown by a listener is swallowed and the remaining listeners are still notified.
     */
    final void notifyError(final String basePDOperation, final K key, final PDStorageManagerException pdStorageManagerException)
    {
        // Same dispatch pattern as notifyStart. The same exception instance goes to every
        // listener.
        try
        {
            dispatching = true;
            for (final IPDStorageCallback<K, T> callback : listeners)
            {
                try
                {
                    callback.onError(basePDOperation, key, pdStorageManagerException);
                }
                catch(final Exception cmE)
                {
                }
            }
        }
        catch(final Exception cmE)
        {
        }
        
        flushPending();
    }

    /**
     * Broadcasts {@link IPDStorageCallback#onEnd} to the registered listeners.
     *
     * An exception thrown by a listener is swallowed and the remaining listeners are still notified.
     */
    final void notifyEnd(final String basePDOperation, final T t)
    {
        // Same dispatch pattern as notifyStart. An Error still bypasses flushPending.
        try
        {
            dispatching = true;
            for (final IPDStorageCallback<K, T> callback : listeners)
            {
                try
                {
                    callback.onEnd(basePDOperation, t);
                }
                catch(final Exception cmE)
                {
                }
            }
        }
        catch(final Exception cmE)
        {
        }
        
        flushPending();
    }

}
