/*
 * Reports a dismissed permission notification as a denial. On the cancelled-notification action it
 * reads the pending callback and the parcelled request, then fires the callback with the request's
 * permissions, its request code and -1 for each result, under the extra keys PermissionManager
 * uses.
 */
package com.bridato.syncdrive.android.model.permission;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.minonia.util.Log;

import java.util.Arrays;

import javax.inject.Inject;

public class PermissionNotificationCancelledReceiver extends InjectedBroadcastReceiver {

	@Inject
	Log log;

	@Inject
	IntentFactory intentFactory;

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if ("com.minonia.syncdrive.action.NOTIFICATION_CANCELLED".equals(intent.getAction())) {
			PendingIntent callback = intent.getParcelableExtra("com.minonia.syncdrive.extra.PERMISSION_CALLBACK");
			PermissionRequest request = intent.getParcelableExtra("com.minonia.syncdrive.extra.PERMISSION_REQUEST");
			String[] permissions = request.getPermissions();
			int requestCode = request.getRequestCode();
			// One -1 per permission keeps both arrays index-aligned, so two permissions give {-1,
			// -1}.
			int[] denyResults = new int[permissions.length];
			Arrays.fill(denyResults, -1);

			Intent callbackIntent = IntentFactory.createIntent()
					.putExtra("com.bridato.syncdrive.android.permission.extra.PERMISSIONS", permissions)
					.putExtra("com.bridato.syncdrive.android.permission.extra.GRANT_RESULTS", denyResults)
					.putExtra("com.bridato.syncdrive.android.permission.extra.REQUEST_CODE", requestCode);

			// If the callback has been cancelled, send throws, the exception is ignored and
			// nothing is delivered.
			try {
				callback.send(context, 0, callbackIntent);
			} catch (PendingIntent.CanceledException e) {
				// the callback is no longer valid, so there is nobody to notify
			}
		}
	}

}
