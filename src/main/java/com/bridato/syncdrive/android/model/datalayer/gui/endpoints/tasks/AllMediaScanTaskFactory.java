package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;

/** Makes the scans of the cloud media that a restore would bring to the handset. */
public interface AllMediaScanTaskFactory {

    /** folder: only items of this backup folder count; null for all. */
    AllMediaScanTask create(GuiCallback<MediaRestoreScanState> callback, RestoreUtils.MobileFolder folder);
}
