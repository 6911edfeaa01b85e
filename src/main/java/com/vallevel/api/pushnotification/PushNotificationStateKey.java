package com.vallevel.api.pushnotification;

/**
 * Keys of the information sent with a push notification state.
 */
public enum PushNotificationStateKey {
    ERROR_CODE,
    CMD
}
