package com.bridato.syncdrive.android.model.util;

import android.os.Process;

/** Runs a task's doInBackground at background priority with the params given to execute. */
class AsyncTaskCallable<Params, Result> extends AsyncTask$WorkerRunnable<Params, Result> {
	private final AsyncTask<Params, ?, Result> task;

	AsyncTaskCallable(AsyncTask<Params, ?, Result> task) {
		this.task = task;
	}

	@Override
	public Result call() throws Exception {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		return task.doInBackground(this.params);
	}
}
