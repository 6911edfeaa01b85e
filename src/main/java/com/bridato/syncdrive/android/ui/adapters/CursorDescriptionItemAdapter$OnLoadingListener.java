package com.bridato.syncdrive.android.ui.adapters;

/**
 * Told by CursorDescriptionItemAdapter when a page load has ended, whether it loaded or failed.
 */
public interface CursorDescriptionItemAdapter$OnLoadingListener {

    void onLoadingComplete();
}
