package com.minonia.cloudsdk.impl.pdstorage;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDOperation;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageResumeCallback;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.api.AbstractObserverList;
import com.minonia.util.Log;

import java.io.File;

/**
 * This class provides the list of callbacks to notify about the various CloudSDK content processing steps.
 */
public class PDStorageResumeCallbackObserverList<K extends IPDKey, T extends IPDItem<K>, R extends IPDStorageResumeCallback<K, T>> extends AbstractObserverList<R>
{
	/**
	 * Constructor with logging.
	 */
	public PDStorageResumeCallbackObserverList(final Log logger)
	{
		super(logger);
	}

	/**
	 * Broadcasts {@link IPDStorageResumeCallback#onStart} to the registered listeners.
	 * 
	 * An exception thrown by a listener is swallowed and the remaining listeners are still notified.
	 */
	final void notifyStart(final String basePDOperation, final IPDOperation iPDOperation, final K key)
	{
		// Only Exception is caught. An Error thrown by a listener leaves the method and skips
		// flushPending.
		try
		{
			// dispatching is raised before the first listener runs and is never lowered in this
			// class.
			dispatching = true;
			for (final IPDStorageResumeCallback<K, T> callback : listeners)
			{
				try
				{
					callback.onStart(basePDOperation, iPDOperation, key);
				} catch (final Exception cmE)
				{
				}
			}
		} catch (final Exception cmE)
		{
		}
		// Runs after the loop, whether the loop finished or a listener threw.
		flushPending();
	}

	/**
	 * Broadcasts {@link IPDStorageResumeCallback#onProgress} to the registered listeners.
	 * 
	 * An exception thrown by a listener is swallowed and skips the remaining listeners.
	 */
	final void notifyProgress(final String basePDOperation, final IPDOperation iPDOperation, final K key,
			final IPDStorageProgressInfo progressInfo)
	{
		// Same dispatch pattern as notifyStart. iPDOperation and progressInfo are passed unchanged
		// to every listener.
		try
		{
			dispatching = true;
			for (final IPDStorageResumeCallback<K, T> callback : listeners)
			{
				callback.onProgress(basePDOperation, iPDOperation, key, progressInfo);
			}
		} catch (final Exception cmE)
		{
		}

		flushPending();
	}

	/**
	 * Broadcasts {@link IPDStorageResumeCallback#onError} to the registered listeners.
	 * 
	 * An exception thrown by a listener is swallowed and the remaining listeners are still notified.
	 */
	final void notifyError(final String basePDOperation, final IPDOperation iPDOperation, final K key,
			final PDStorageManagerException pdStorageManagerException)
	{
		// Same dispatch pattern as notifyStart. The same exception instance goes to every
		// listener.
		try
		{
			dispatching = true;
			for (final IPDStorageResumeCallback<K, T> callback : listeners)
			{
				try
				{
					callback.onError(basePDOperation, iPDOperation, key, pdStorageManagerException);
				} catch (final Exception cmE)
				{
				}
			}
		} catch (final Exception cmE)
		{
		}

		flushPending();
	}

	/**
	 * Broadcasts {@link IPDStorageResumeCallback#onEnd} to the registered listeners.
	 * 
	 * An exception thrown by a listener is swallowed and the remaining listeners are still notified.
	 */
	final void notifyEnd(final String basePDOperation, final IPDOperation iPDOperation, final T t, final File directory)
	{
		// Same dispatch pattern as notifyStart. directory is handed to every listener as given,
		// including null.
		try
		{
			dispatching = true;
			for (final IPDStorageResumeCallback<K, T> callback : listeners)
			{
				try
				{
					callback.onEnd(basePDOperation, iPDOperation, t, directory);
				} catch (final Exception cmE)
				{
				}
			}
		} catch (final Exception cmE)
		{
		}

		flushPending();
	}

}
