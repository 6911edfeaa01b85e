package com.bridato.syncdrive.android.model.util.sync.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.minonia.p2p.containers.Status;
import com.minonia.p2p.containers.Status$Statuses;

// call back that handle the progress messages
class SettingsBackupManager$9 implements Handler.Callback {
    /**
     * May be null; results and errors are then not reported, but the receiver is still
     * unregistered.
     */
    SettingsManager.SettingsOperationListener listener;
    SettingsBackupManager manager;
    
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        // Returns true for codes 245 and 246 even when no status is present, and false for every
        // other code.
        switch (msg.what) {
            case 245:
                handled = true;
                Bundle statusBundle = msg.getData();
                Status status = (Status) statusBundle.getSerializable("item_status");
                // A missing status leaves the receiver registered. For code 245, statuses other
                // than complete and error are ignored as still in progress.
                if (status != null) {
                        if (status.getStatus() == Status$Statuses.complete) {
                            if (listener != null) {
                                listener.onResult(statusBundle);
                            }
                            if (this.manager.progressReceiver != null) {
                                try {
                                    // The receiver is unregistered once a final status arrives, so
                                    // later broadcasts are not forwarded. Clearing the field keeps
                                    // a later call from unregistering it a second time.
                                    this.manager.context.unregisterReceiver(this.manager.progressReceiver);
                                } catch (IllegalArgumentException e) {
                                    new StringBuilder("updateProgress - complete no need to call unregisterReceiver : ").append(this.manager.progressReceiver);
                                }
                                this.manager.progressReceiver = null;
                            }
                        } else if (status.getStatus() == Status$Statuses.error) {
                            if (listener != null) {

                                // Both failure paths report the same error code 7.
                                listener.onError(7);
                            }
                            if (this.manager.progressReceiver != null) {
                                try {
                                    this.manager.context.unregisterReceiver(this.manager.progressReceiver);
                                } catch (IllegalArgumentException e) {
                                    new StringBuilder("updateProgress - error. no need to call unregisterReceiver : ").append(this.manager.progressReceiver);
                                }
                                this.manager.progressReceiver = null;
                            }
                        }
                        
                }
                break;

            case 246:
                handled = true;
                Bundle statusBundle2 = msg.getData();
                Status status2 = (Status) statusBundle2.getSerializable("item_status");
                if (status2 != null) {
                    if (status2.getStatus() == Status$Statuses.complete) {
                        if (listener != null) {
                            listener.onResult(statusBundle2);
                        }
                        if (this.manager.progressReceiver != null) {
                            try {
                                this.manager.context.unregisterReceiver(this.manager.progressReceiver);
                            } catch (IllegalArgumentException e) {
                                new StringBuilder("upload content completed - no need to call unregisterReceiver : ").append(this.manager.progressReceiver);
                            }
                            this.manager.progressReceiver = null;
                        }
                    } else if (status2.getStatus() == Status$Statuses.error) {//error
                        if (listener != null) {
                            listener.onError(7);
                        }
                        if (this.manager.progressReceiver != null) {
                            try {
                                this.manager.context.unregisterReceiver(this.manager.progressReceiver);
                            } catch (IllegalArgumentException e) {
                                new StringBuilder("upload content error - no need to call unregisterReceiver : ").append(this.manager.progressReceiver);
                            }
                            this.manager.progressReceiver = null;
                        }
                    }

                }
            // Case 246 falls through to here, which only breaks.
            default:
                break;
        }
        return handled;
    }
}
