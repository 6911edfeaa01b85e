/*
 * Creates a RestoreTask for one restore request from the per-request choices only; the
 * implementation supplies every other dependency.
 */
package com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks;

import com.bridato.lcc.mm.model.MessagesCounts;
import com.minonia.containers.DescriptionItem;

import java.util.List;

public interface RestoreTaskFactory {
    RestoreTask create(List<DescriptionItem> descriptionItems, MessagesCounts messagesCounts,
                       boolean restoreMessages, boolean restoreCallLogs,
                       boolean overwriteExisting, boolean restoreSettings);
}
