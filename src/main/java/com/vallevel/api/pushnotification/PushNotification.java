package com.vallevel.api.pushnotification;

import android.os.Bundle;

/**
 * Push Notification API. Device behavior on incoming push notifications messages
 * 
 */
public interface PushNotification {

	/**
	 * Treat pushNotification msg originate from GCM Server
	 * 
	 * @param messageBundle
	 * @throws PushNotificationException
	 */
	void onPushNotificationReceived(Bundle messageBundle)
			throws PushNotificationException;

	/**
	 * Registers a {@link PushNotificationObserver} to listen to asynchronous
	 * responses.
	 * 
	 * @param observer
	 *            Listener for the system messages.
	 * @throws PushNotificationException
	 */
	void registerObserver(PushNotificationObserver observer)
			throws PushNotificationException;

	/**
	 * Removes a {@link PushNotificationObserver}.
	 * 
	 * @param observer
	 *            Listener for the system messages.
	 * @throws PushNotificationException
	 */
	void unregisterObserver(PushNotificationObserver observer)
			throws PushNotificationException;
}
