package com.bridato.syncdrive.android.model.util.sync;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;

/** Makes the task that checks whether anything waits to be backed up. */
public interface SyncUtilsTaskFactory {

    /** refreshConfig: whether the task first refreshes the API configuration. */
    SyncUtilsTask create(AbstractGuiCallback<Boolean> callback, boolean refreshConfig);
}
