/*
 * Defines creating, updating and cancelling notifications keyed by an int operation type, plus
 * cancelling all and clearing state.
 */
package com.bridato.syncdrive.android.model.application;

import android.app.Notification;

public interface NotificationCreator {

	abstract Notification createNotification(int operationType);

	abstract void updateNotification(int operationType);

	abstract void cancelAllNotifications();

	abstract void clearNotificationState();

	abstract void cancelNotification(int operationType);
}
