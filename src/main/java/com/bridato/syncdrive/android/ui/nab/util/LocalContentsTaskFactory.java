package com.bridato.syncdrive.android.ui.nab.util;

import com.bridato.syncdrive.android.model.nab.ILocalContentsTaskCompleted;

/**
 * Builds the task that counts and sizes the local contents in the background.
 */
public interface LocalContentsTaskFactory {

    LocalContentsTask create(ILocalContentsTaskCompleted resultsHandler);
}
