/*
 * Turns each progress broadcast into a message on the manager's handler. The message is sent with
 * code 246 when a file is set and 245 otherwise, with the intent's progress bundle as its data.
 */
package com.bridato.syncdrive.android.model.util.sync.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud.CloudFile;

class ProgressReceiver extends BroadcastReceiver {

    CloudFile file;
    SettingsRestoreManager manager;

    public void onReceive(final Context context, Intent intent) {
        Message message;
        Bundle bundle;

        // A non-null file selects code 246. For example, a receiver made for a file upload posts
        // 246 and never 245.
        if (file != null) {
            message = manager.handler.obtainMessage(246);
            // The extra may be missing, which gives null data; the handling side then finds no
            // status.
            bundle = intent.getBundleExtra("progress");
            message.setData(bundle);
            // Handler and manager must be set before the first broadcast, or this dereference
            // fails.
            manager.handler.sendMessage(message);
            return;
        }

        message = manager.handler.obtainMessage(245);
        bundle = intent.getBundleExtra("progress");
        message.setData(bundle);
        manager.handler.sendMessage(message);
    }
}
