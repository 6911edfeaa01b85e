package com.bridato.syncdrive.android.model.util.sync.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

/**
 * Forwards the "progress" bundle of every broadcast to the manager's handler.
 */
class SettingsBackupManager$8 extends BroadcastReceiver {
    String action;
    
    SettingsBackupManager manager;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // 246: upload progress, 245: plain progress
        if (!TextUtils.isEmpty(this.action)) {
            // Any non-empty action selects code 246. A null manager handler here throws
            // NullPointerException.
            Message message = this.manager.handler.obtainMessage(246);
            message.setData(intent.getBundleExtra("progress"));
            this.manager.handler.sendMessage(message);
        } else {
            Message message = this.manager.handler.obtainMessage(245);
            message.setData(intent.getBundleExtra("progress"));
            this.manager.handler.sendMessage(message);
        }
    }
}
