/*
 * Lets other managers register push listeners by command and trigger notifications, each call
 * forwarding to the owning PushNotificationManager.
 */
package com.vallevel.service.pushnotification;

import com.vallevel.service.ShareObject;

/**
 * What the push notification manager shares: registering listeners and notifying them.
 */
public class PushNotificationManagerShareObject extends ShareObject {

    private final PushNotificationManager manager;

    public PushNotificationManagerShareObject(String name, PushNotificationManager manager) {
        super(name);
        this.manager = manager;
    }

    public final void addListener(PushNotificationManager.PushNotificationCommand command, IPushNotificationListener listener) {
        // The command's ordinal is the key of the manager's listener table, where a listener is
        // added only if that ordinal already has a list.
        manager.addListener(command.ordinal(), listener);
    }

    public final void removeListener(PushNotificationManager.PushNotificationCommand command, IPushNotificationListener listener) {
        manager.removeListener(command.ordinal(), listener);
    }

    /** Hands a notification to the listeners of its command. */
    public final void notifyListeners(PushNotificationManager.PushNotificationCommand command, PushNotificationTransport transport, Object data) {
        manager.notifyListeners(command, transport, data);
    }
}
