package com.bridato.syncdrive.android.model.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

/** The mobile data connectivity receiver. */
class WifiConnectionStateListener$2 extends BroadcastReceiver {
	final WifiConnectionStateListener listener;

	WifiConnectionStateListener$2(final WifiConnectionStateListener listener) {
		super();
		this.listener = listener;
	}

	/** {@inheritDoc} */
	@Override
	public void onReceive(final Context context, final Intent intent) {

		final NetworkInfo info = (NetworkInfo) intent
				.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		// Only mobile network info is handled.
		if (info == null || !info.getTypeName().equalsIgnoreCase("mobile")) {
			return;
		}

		Object[] oj = { info.getState(), this.listener.mobileState };
		// Forwards only when the state name changes; the first broadcast always differs from the
		// initial null.
		if (!info.getState().toString()
				.equalsIgnoreCase(this.listener.mobileState)) {
			Object[] obj1 = { info.getState() };
			if (this.listener.stateHandler != null) {
				/* no message to the single handler when the previous state was suspended */
				if (!NetworkInfo.State.SUSPENDED.toString().equalsIgnoreCase(
						this.listener.mobileState)) {
					sendStateMessage(this.listener.stateHandler, info
							.getState().toString());
				} else {
					Object[] obj2 = { this.listener.mobileState };
				}
			}

			// Listed handlers get every change, including one coming out of SUSPENDED.
			for (final Handler it : this.listener.stateHandlers) {
				sendStateMessage(it, info.getState().toString());
			}

			// Stored after sending, so a repeat of the same state is dropped.
			this.listener.mobileState = info.getState().toString();
		}
	}

	/** Sends a status change message to the message handler. */
	private static void sendStateMessage(final Handler messageHandle,
			final String state) {
		final Message message = Message.obtain();
		// what 0 marks mobile data, matching the addHandler contract; obj is the state name.
		message.what = 0;
		message.obj = state;
		message.setTarget(messageHandle);
		message.sendToTarget();
	}
}
