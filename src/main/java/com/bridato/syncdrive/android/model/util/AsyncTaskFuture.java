/*
 * Bridges a task's FutureTask completion to the shared handler. When the callable ends, done reads
 * the outcome and posts message 1 with the result, or message 3 on cancellation. A failure inside
 * doInBackground is rethrown as a RuntimeException carrying the original cause.
 */
package com.bridato.syncdrive.android.model.util;

import com.minonia.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class AsyncTaskFuture extends FutureTask {
	final AsyncTask task;

	AsyncTaskFuture(AsyncTask task, Callable callable) {
		super(callable);
		this.task = task;
	}

	@Override
	protected void done() {
		Object result = null;
		try {
			result = this.get();
		} catch (InterruptedException e) {
			// An interrupt leaves result null, and message 1 is still posted, with null.
			Log log = this.task.mLog;
		} catch (ExecutionException e) {
			Log log = this.task.mLog;
			throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
		} catch (CancellationException e) {
			AsyncTask.sHandler.obtainMessage(3, new AsyncTask$AsyncTaskResult(this.task, (Object[]) null)).sendToTarget();
			return;
		} catch (Throwable e) {
			throw new RuntimeException("An error occured while executing doInBackground()", e);
		}

		AsyncTask.sHandler.obtainMessage(1, new AsyncTask$AsyncTaskResult(this.task, result)).sendToTarget();
	}
}
