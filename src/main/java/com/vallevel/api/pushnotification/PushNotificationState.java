package com.vallevel.api.pushnotification;

/**
 * States of a push notification.
 */
public enum PushNotificationState {
    PUSH_NOTIFICATION_PARSING,
    PUSH_NOTIFICATION_PROCESSING
}
