package com.vallevel.service.pushnotification;

/**
 * Listener of the push notifications of one command.
 */
public interface IPushNotificationListener extends INotificationListener {

    void onPushNotification(PushNotificationManager.PushNotificationCommand command, Object data);
}
