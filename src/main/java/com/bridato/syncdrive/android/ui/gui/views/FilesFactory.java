package com.bridato.syncdrive.android.ui.gui.views;

import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;

/**
 * Creates the Files helper of one paging activity.
 */
public interface FilesFactory {
    Files createFiles(PagingActivity activity);
}
