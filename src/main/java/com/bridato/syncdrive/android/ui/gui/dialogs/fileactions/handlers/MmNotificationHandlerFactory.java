package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers;

/**
 * Makes the notification handler of a messages (MM) download.
 */
public interface MmNotificationHandlerFactory {

    MmNotificationHandler create();
}
