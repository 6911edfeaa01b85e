/*
 * Collects the items of a download batch, and the restore state around them, in one app-wide
 * instance. Items are added without duplicates; getPendingTotalSize sums the sizes of those still
 * PENDING. completeDownload stores a copy under "lastdownload", records the time, optionally ends
 * the restore and empties the list. Restore progress and settings changes go to listeners held
 * through weak references, so a listener that nothing else still references can be collected and
 * will then get no calls. Several methods lock on this instance, and the item list also has its
 * own lock.
 */
package com.bridato.syncdrive.android.model.transport;

import android.content.Context;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.LocalDataEndPoint;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.OnUploadDownloadFinished;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.model.util.SelectedItemsContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DownloadDescriptionItemHolder {
    private final Context context;
    private final LocalDataEndPoint localDataEndPoint;
    private final Log log;
    private final Converter converter;
    private final PreferenceManager preferenceManager;

    /**
     * Holds each item once, in the order added; completeDownload empties it.
     */
    private final List<DescriptionItem> descriptionItems = Collections.synchronizedList(new ArrayList<DescriptionItem>());
    private final SelectedItemsContainer selectedItems = new SelectedItemsContainer();
    private boolean hasPendingChanges = false;
    private boolean settingsChanged = false;
    private boolean restoreCompleted = false;
    private OnUploadDownloadFinished onFinishedListener = null;

    /**
     * Weak references let this singleton point at a listener without keeping it alive; null or a
     * cleared reference means no one is told.
     */
    private WeakReference<OnRestoreChangeListener> restoreChangeListener;
    private WeakReference<DownloadDescriptionItemHolder$OnRestoreSettingsChangeListener> restoreSettingsChangeListener;
    private boolean restoreInProgress;

    @Inject
    public DownloadDescriptionItemHolder(Context context,
                                       LocalDataEndPoint localDataEndPoint,
                                       Log log,
                                       Converter converter,
                                       PreferenceManager preferenceManager) {
        this.context = context;
        this.localDataEndPoint = localDataEndPoint;
        this.log = log;
        this.converter = converter;
        this.preferenceManager = preferenceManager;
    }

    public final boolean isRestoreInProgress() {
        return this.restoreInProgress;
    }

    /**
     * Notifies on every call, even when the value does not change: true sends onRestoreStarted and
     * false sends onRestoreFinished.
     */
    public final void setRestoreInProgress(boolean restoreInProgress) {
        this.restoreInProgress = restoreInProgress;
        OnRestoreChangeListener listener = restoreChangeListener != null ? restoreChangeListener.get() : null;
        if (listener != null) {
            if (this.restoreInProgress) {
                listener.onRestoreStarted();
            } else {
                listener.onRestoreFinished();
            }
        }
    }

    public final void notifyRestoreSettingsListener() {
        DownloadDescriptionItemHolder$OnRestoreSettingsChangeListener listener = restoreSettingsChangeListener != null ? restoreSettingsChangeListener.get() : null;
        // A settings change outside a restore is dropped, not queued.
        if (listener != null && restoreInProgress) {
            listener.onRestoreSettingsChanged();
        }
    }

    public final List<DescriptionItem> getDescriptionItems() {
        return descriptionItems;
    }

    public final synchronized void addDescriptionItem(DescriptionItem descriptionItem) {
        // Duplicates are judged by DescriptionItem.equals; a duplicate is skipped but still marks
        // changes as pending.
        if (!descriptionItems.contains(descriptionItem)) {
            descriptionItems.add(descriptionItem);
        }
        hasPendingChanges = true;
    }

    public final synchronized long getPendingTotalSize() {
        long totalSize = 0;
        for (DescriptionItem item : descriptionItems) {
            // Example: items of sizes 10, 20 and 30 with only the first and third PENDING give 40.
            totalSize = DescriptionItem.DescriptionItemState.PENDING.equals(item.getState()) ? 
                       item.getContentType().getSize() + totalSize : totalSize;
        }
        return totalSize;
    }

    public final synchronized void completeDownload(boolean restore) {
        hasPendingChanges = false;
        // A separate copy is passed to storeItems, so clearing descriptionItems at the end does
        // not touch the list handed over.
        ArrayList<DescriptionItem> pendingItems = new ArrayList<>(descriptionItems);
        localDataEndPoint.storeItems(context, pendingItems, "lastdownload");
        Date now = new Date();
        preferenceManager.setLastDownloadDate(converter.formatDate(now, false));
        if (restore) {
            // With restore true, the restore listener is told the restore finished before the item
            // list is cleared.
            setRestoreInProgress(false);
        }
        descriptionItems.clear();
    }

    public final synchronized void markItemFailed(DescriptionItem descriptionItem) {
        // Only marks the item; it stays in the list and no longer counts toward
        // getPendingTotalSize if its state is no longer PENDING.
        descriptionItem.setFailed();
    }

    public final SelectedItemsContainer getSelectedItems() {
        return selectedItems;
    }

    public final boolean isSettingsChanged() {
        return settingsChanged;
    }

    public final void setSettingsChanged(boolean settingsChanged) {
        this.settingsChanged = settingsChanged;
    }

    public final boolean isRestoreCompleted() {
        return restoreCompleted;
    }

    public final void setRestoreCompleted(boolean completed) {
        Object[] objArr = new Object[]{Boolean.valueOf(restoreCompleted), Boolean.valueOf(completed)};
        this.restoreCompleted = completed;
    }

    public final void setRestoreChangeListener(OnRestoreChangeListener restoreChangeListener) {
        // null removes the listener; any other value is wrapped in a new weak reference.
        if (restoreChangeListener != null) {
            this.restoreChangeListener = new WeakReference<>(restoreChangeListener);
        } else {
            this.restoreChangeListener = null;
        }
    }

    public final void setRestoreSettingsChangeListener(DownloadDescriptionItemHolder$OnRestoreSettingsChangeListener restoreSettingsChangeListener) {
        if (restoreSettingsChangeListener != null) {
            this.restoreSettingsChangeListener = new WeakReference<>(restoreSettingsChangeListener);
        } else {
            this.restoreSettingsChangeListener = null;
        }
    }

    /** Told when a restore starts and when it ends. */
    public interface OnRestoreChangeListener {
        void onRestoreStarted();

        void onRestoreFinished();
    }
}
