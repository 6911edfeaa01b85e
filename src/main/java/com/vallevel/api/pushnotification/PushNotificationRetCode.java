package com.vallevel.api.pushnotification;

/**
 * Result of a push notification command.
 */
public enum PushNotificationRetCode {
    NO_ERROR
}
