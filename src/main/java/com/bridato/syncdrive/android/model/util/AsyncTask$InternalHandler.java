/*
 * Turns messages posted to the main looper into calls on the AsyncTask that each message carries,
 * picked by the message's what code; any other code is ignored.
 */
package com.bridato.syncdrive.android.model.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Delivers results (1), progress (2) and cancellation (3) to a task on the main thread. */
class AsyncTask$InternalHandler extends Handler {

	AsyncTask$InternalHandler(byte unused) {
		// The main looper is used whatever thread builds the handler.
		super(Looper.getMainLooper());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		AsyncTask$AsyncTaskResult result = (AsyncTask$AsyncTaskResult) msg.obj;
		switch (msg.what) {
		case 1:
			result.task.finish(result.data[0]);
			break;
		case 2:
			result.task.onProgressUpdate(result.data);
			break;
		case 3:
			result.task.onCancelled();
			break;
		default:
			break;
		}
	}
}
