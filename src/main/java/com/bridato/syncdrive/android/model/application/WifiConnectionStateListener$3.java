package com.bridato.syncdrive.android.model.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

/** Radio Wi-Fi state receiver. */
class WifiConnectionStateListener$3 extends BroadcastReceiver {
	final WifiConnectionStateListener listener;

	WifiConnectionStateListener$3(final WifiConnectionStateListener listener) {
		super();
		this.listener = listener;
	}

	/** {@inheritDoc} */
	@Override
	public void onReceive(final Context context, final Intent intent) {

		final NetworkInfo info = (NetworkInfo) intent
				.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		// Triggered by wifi connectivity broadcasts, but the reported value comes from
		// WifiManager, not from the intent.
		if (info == null || !info
				.getTypeName()
				.equalsIgnoreCase("wifi")) {
			return;
		}

		try {
			final int wifiState = WifiConnectionStateListener.getWifiState(context);

			// Forwards only on a change; the initial -1 makes the first reading always differ.
			if (wifiState != this.listener.wifiStateCode) {
				if (this.listener.wifiStateHandler != null) {
					sendStateMessage(this.listener.wifiStateHandler, wifiState);
				}

				for (final Handler it : this.listener.wifiStateHandlers) {
					sendStateMessage(it, wifiState);
				}

				this.listener.wifiStateCode = wifiState;
			}
		} catch (final SecurityException e) {

		}
	}

	/** Sends a status change message to the message handler. */
	private static void sendStateMessage(final Handler messageHandle,
			final int state) {
		final Message message = Message.obtain();
		// what carries the WifiManager state code itself, unlike the fixed 0 or 1 of the other
		// receivers; obj is left unset.
		message.what = state;
		message.setTarget(messageHandle);
		message.sendToTarget();
	}
}
