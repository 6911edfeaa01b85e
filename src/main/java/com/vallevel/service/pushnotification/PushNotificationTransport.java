package com.vallevel.service.pushnotification;

/**
 * How a push notification reached the device.
 */
public enum PushNotificationTransport {
    GCM,
    SMS,
    MMS,
    WAP_PUSH
}
