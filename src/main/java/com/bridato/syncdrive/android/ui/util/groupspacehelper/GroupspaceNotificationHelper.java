/*
 * Registers and updates keyed progress items for a progress notification.
 */
package com.bridato.syncdrive.android.ui.util.groupspacehelper;

public interface GroupspaceNotificationHelper {
    void updateProgress(ProgressItem item);

    void addProgress(ProgressItem item);
}
