package com.bridato.syncdrive.android.model.util;

/** A task and the values (a result or progress) posted to the main thread for it. */
class AsyncTask$AsyncTaskResult<Data> {
	final AsyncTask task;
	final Data[] data;

	AsyncTask$AsyncTaskResult(AsyncTask task, Data... data) {
		this.task = task;
		this.data = data;
	}
}
