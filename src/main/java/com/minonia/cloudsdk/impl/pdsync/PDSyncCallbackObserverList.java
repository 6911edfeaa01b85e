/*
 * Fans each sync event out to every callback in the inherited listeners collection, in the
 * collection's iteration order. Each call is wrapped in its own try/catch for Exception, so one
 * failing observer neither stops the rest nor reaches the sync code that raised the event. The
 * notify methods are package-private and final, and BPDSyncManager's relay callback calls them.
 */
package com.minonia.cloudsdk.impl.pdsync;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdsync.EPDSyncResultCode;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager;
import com.minonia.cloudsdk.api.pdsync.IPDSyncManager.IPDSyncCallback;
import com.minonia.cloudsdk.api.pdsync.IPDSyncProgressInfo;
import com.minonia.cloudsdk.api.pdsync.PDSyncManagerException;
import com.minonia.cloudsdk.impl.api.AbstractObserverList;
import com.minonia.util.Log;

public class PDSyncCallbackObserverList<K extends IPDKey, T extends IPDItem<K>> extends AbstractObserverList<IPDSyncManager.IPDSyncCallback<K, T>> {

    public PDSyncCallbackObserverList(final Log log) {
        super(log);
    }

    /**
     * Only Exception is caught, so an Error thrown by a listener still escapes and skips the
     * remaining listeners.
     */
    final void notifyStart() {
        for (final IPDSyncCallback<K, T> listener : this.listeners) {
            try {
                listener.onStart();
            } catch (final Exception ignoreThis) {
                // observer errors are ignored
            }
        }
    }

    final void notifyProgress(final T item, final IPDSyncProgressInfo progress) {
        for (final IPDSyncCallback<K, T> listener : this.listeners) {
            try {
                listener.onProgress(item, progress);
            } catch (final Exception ignoreThis) {
                // observer errors are ignored
            }
        }
    }

    /**
     * Every listener receives the same exception instance.
     */
    final void notifyError(final PDSyncManagerException error) {
        for (final IPDSyncCallback<K, T> listener : this.listeners) {
            try {
                listener.onError(error);
            } catch (final Exception ignoreThis) {
                // observer errors are ignored
            }
        }
    }

    final void notifyItemError(final T item, final PDSyncManagerException error) {
        for (final IPDSyncCallback<K, T> listener : this.listeners) {
            try {
                listener.onItemError(item, error);
            } catch (final Exception ignoreThis) {
                // observer errors are ignored
            }
        }
    }

    /**
     * Same per-listener isolation as the other notify methods.
     */
    final void notifyEnd(final EPDSyncResultCode syncResult) {
        for (final IPDSyncCallback<K, T> listener : this.listeners) {
            try {
                listener.onEnd(syncResult);
            } catch (final Exception ignoreThis) {
                // observer errors are ignored
            }
        }
    }

}
