/*
 * Callback that refreshOfflineState uses when an item's offline state changes.
 */
package com.bridato.syncdrive.android.ui.offline;

public interface OfflineAccessUpdater {
    void refresh();
}
