package com.minonia.syncdrive.android.nab.api;

import android.os.Bundle;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;

/**
 * Define the push notification API interface.
 */
public interface PushNotificationApi {

    /**
     * Handle a push notification.
     * 
     * @param p_Notification
     *            the notification
     * @param p_PhoneApiCommand
     *            The observer notified when the operation ends.
     * @throws NabException
     *             Thrown if the operation fails.
     */
    void sendNotification(Bundle p_Notification, IOperationObserver p_PhoneApiCommand) throws NabException;

}
