/*
 * Adapts the wrapper's two Runnables to an AsyncTask: backgroundTask runs inside doInBackground,
 * which always returns null, and postExecuteTask runs from onPostExecute; a null Runnable is
 * skipped.
 */
package com.bridato.syncdrive.android.model.util;

import com.minonia.util.Log;

class AsyncTaskWrapper$AsyncTaskWorker extends AsyncTask {
	final AsyncTaskWrapper wrapper;

	@Override
	protected Object doInBackground(Object[] objects) {
		if (this.wrapper.backgroundTask != null)
			this.wrapper.backgroundTask.run();
		return null;
	}

	@Override
	protected void onPostExecute(Object object) {
		if (this.wrapper.postExecuteTask != null)
			this.wrapper.postExecuteTask.run();
	}

	public AsyncTaskWrapper$AsyncTaskWorker(AsyncTaskWrapper wrapper, Log log) {
		super(log);
		this.wrapper = wrapper;
	}
}
