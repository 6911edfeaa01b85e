/*
 * Handles progress messages on a Handler for two message codes, 245 and 246, by reading a Status
 * from the message bundle. A complete status passes the bundle to the listener's onResult, and an
 * error status calls onError(7). In both cases the manager's broadcast receiver is then
 * unregistered and cleared, which ends the flow. Any other status, or a missing one, leaves
 * everything as it is.
 */
package com.bridato.syncdrive.android.model.util.sync.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.minonia.p2p.containers.Status;
import com.minonia.p2p.containers.Status$Statuses;

class MessageCallback implements Handler.Callback {

    /**
     * Set after construction, since the constructor takes nothing; it must be non-null before a
     * 245 or 246 message with a complete or error status arrives.
     */
    SettingsRestoreManager manager;
    /**
     * May stay null: each use is guarded, and the receiver is still unregistered without it.
     */
    com.bridato.syncdrive.android.model.util.sync.settings.SettingsManager.SettingsOperationListener listener;

    MessageCallback() {
    }

    public boolean handleMessage(final Message message) {
        // True means the message was consumed. Other codes return false, so Android's Handler
        // falls back to its own handleMessage.
        boolean flag = true;
        Bundle bundle;
        Status status;
        switch (message.what) {
            default:
                flag = false;
                break;

            case 245: // '\365'
                bundle = message.getData();
                // If the bundle had no data, getData yields an empty Bundle, the lookup gives
                // null, and the message is consumed with no effect.
                status = (Status) bundle.getSerializable("item_status");
                if (status != null) {
                    // Only complete and error end the flow; any other status is ignored as still
                    // in progress.
                    if (status.getStatus() != Status$Statuses.complete) {
                        if (status.getStatus() == Status$Statuses.error) {
                            if (listener != null) {
                                listener.onError(7);
                            }
                            // The receiver is unregistered once and then nulled, so later messages
                            // skip this step.
                            if (manager.receiver != null) {
                                try {
                                    // Android throws IllegalArgumentException when the receiver is
                                    // not registered; that case is caught and dropped.
                                    manager.context.unregisterReceiver(manager.receiver);
                                } catch (IllegalArgumentException e) {
                                    (new StringBuilder(
                                            "updateProgress "
                                                    + "requestGetSettings error - no need to call "
                                                    + "unregisterReceiver : "))
                                            .append(manager.receiver);
                                }
                                // Cleared even when unregistering failed, so the next message does
                                // not retry it.
                                manager.receiver = null;
                            }
                        }
                    } else {
                        if (listener != null) {
                            // The listener gets the whole bundle, including the status entry,
                            // before the receiver is removed.
                            listener.onResult(bundle);
                        }
                        if (manager.receiver != null) {
                            try {
                                manager.context.unregisterReceiver(manager.receiver);
                            } catch (IllegalArgumentException e1) {
                                (new StringBuilder(
                                        "updateProgress - no need to call"
                                                + " unregisterReceiver : "))
                                        .append(manager.receiver);
                            }
                            manager.receiver = null;
                        }
                    }
                }
                break;

            // Upload progress. As with 245, only complete and error end the flow; any other status
            // is ignored as still in progress.
            case 246: // '\366'
                bundle = message.getData();
                status = (Status) bundle.getSerializable("item_status");
                if (status != null) {
                    // The listener is told first and the receiver removed after it, in both
                    // branches.
                    if (status.getStatus() == Status$Statuses.complete) {
                        if (listener != null) {
                            listener.onResult(bundle);
                        }
                        if (manager.receiver != null) {
                            try {
                                manager.context.unregisterReceiver(manager.receiver);
                            } catch (IllegalArgumentException e2) {
                                (new StringBuilder(
                                        "updateUploadContentProgress complete"
                                                + " - no need to call "
                                                + "unregisterReceiver : ")
                                ).append(manager.receiver);
                            }
                            // Cleared even when unregistering failed, so the next message does not
                            // retry it.
                            manager.receiver = null;
                        }
                    } else if (status.getStatus() == Status$Statuses.error) {
                        if (listener != null) {
                            // The same error code is used as in the 245 case.
                            listener.onError(7);
                        }
                        if (manager.receiver != null) {
                            try {
                                manager.context.unregisterReceiver(manager.receiver);
                            } catch (IllegalArgumentException e3) {
                                (new StringBuilder(
                                        "updateUploadContentProgress error "
                                                + "- no need to call "
                                                + "unregisterReceiver : "))
                                        .append(manager.receiver);
                            }
                            manager.receiver = null;
                        }
                    }
                }
                break;
        }
        return flag;
    }
}
