package com.vallevel.service.pushnotification;

/**
 * Listener of the push notification manager; IPushNotificationListener gets the notifications.
 */
public interface INotificationListener {
}
