package com.bridato.syncdrive.android.model.datalayer.gui.endpoints;

import com.minonia.storage.HandsetFileBrowser;

/**
 * Asked by long jobs between steps whether they should stop. The same question as the handset
 * file browser's, so one handler serves both.
 */
public interface CancelHandler extends HandsetFileBrowser.CancelHandler {
}
