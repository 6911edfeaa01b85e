/*
 * Holds item counts and byte sizes for five categories and sums each across all five; a new
 * instance totals zero, which the restore scanner uses as its empty result.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

public class SettingsDetails {
    public int photoCount;
    public int videoCount;
    public int audioCount;
    public int otherCount;
    public int documentCount;
    public long photoSize;
    public long videoSize;
    public long audioSize;
    public long otherSize;
    public long documentSize;

    public final int getTotalCount() {
        return photoCount + videoCount + audioCount + documentCount + otherCount;
    }

    public final long getTotalSize() {
        return photoSize + videoSize + audioSize + documentSize + otherSize;
    }
}
