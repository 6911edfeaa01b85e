package com.vallevel.api.pushnotification;

import java.util.Map;

/**
 * Listener of push notification states.
 */
public interface PushNotificationObserver {

    void onStateChanged(PushNotificationState state, Map<PushNotificationStateKey, Object> map);
}
