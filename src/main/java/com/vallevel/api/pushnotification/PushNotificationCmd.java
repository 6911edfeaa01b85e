package com.vallevel.api.pushnotification;

/**
 * Commands that a push notification led to.
 */
public enum PushNotificationCmd {
    INIT_GCM,
    SYNC
}
