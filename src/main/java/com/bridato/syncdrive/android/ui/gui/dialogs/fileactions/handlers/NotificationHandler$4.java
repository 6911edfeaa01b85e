package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers;

import android.view.View;

/**
 * Cancels the transfer through the handler's download action. The handler must be set before any
 * click.
 */
class NotificationHandler$4 implements View.OnClickListener {
    NotificationHandler handler;

        @Override
    public void onClick(View v) {
        handler.downloadAction.cancel();
    }
}
