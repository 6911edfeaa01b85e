package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.handlers;

import android.view.View;

/**
 * Cancels the handler's download action. The handler must be set before any click.
 */
class NotificationHandler$3 implements View.OnClickListener {
    NotificationHandler handler;

        @Override
    public void onClick(View v) {
        handler.downloadAction.onCancel();
    }
}
