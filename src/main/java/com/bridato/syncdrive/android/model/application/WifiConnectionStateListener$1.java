package com.bridato.syncdrive.android.model.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

/** The Wi-Fi connectivity receiver. */
class WifiConnectionStateListener$1 extends BroadcastReceiver {
	final WifiConnectionStateListener listener;

	WifiConnectionStateListener$1(final WifiConnectionStateListener listener) {
		super();
		this.listener = listener;
	}

	/** {@inheritDoc} */
	@Override
	public void onReceive(final Context context, final Intent intent) {

		final NetworkInfo info = (NetworkInfo) intent
				.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		// Only wifi network info passes; a broadcast without the extra is ignored.
		if (info == null
				|| !info.getTypeName().equalsIgnoreCase("wifi")) {
			return;
		}

		Object[] oj = { info.getState(), this.listener.wifiState };
		// Forwards only when the state name changes, compared case-insensitively.
		if (!info.getState().toString()
				.equalsIgnoreCase(this.listener.wifiState)) {
			Object[] obj1 = { info.getState() };
			if (this.listener.stateHandler != null) {
				sendStateMessage(this.listener.stateHandler, info.getState()
						.toString());
			}

			for (final Handler it : this.listener.stateHandlers) {
				sendStateMessage(it, info.getState().toString());
			}

			// Stored after sending, so a repeat of the same state is dropped.
			this.listener.wifiState = info.getState().toString();
		}
	}

	/** Sends a status change message to the message handler. */
	private static void sendStateMessage(final Handler messageHandle,
			final String state) {
		final Message message = Message.obtain();
		// what 1 marks Wi-Fi, and obj carries the NetworkInfo.State name as a String.
		message.what = 1;
		message.obj = state;
		message.setTarget(messageHandle);
		message.sendToTarget();
	}
}
