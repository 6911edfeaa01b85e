package com.bridato.syncdrive.android.model.util;

/** Runs a wrapper's post-execute task on the UI thread, without the background work. */
class AsyncTaskWrapperRunOnUiRunnable implements Runnable {
	private final AsyncTaskWrapper wrapper;

	AsyncTaskWrapperRunOnUiRunnable(AsyncTaskWrapper wrapper) {
		this.wrapper = wrapper;
	}

	@Override
	public void run() {
		if (wrapper.postExecuteTask != null) {
			wrapper.postExecuteTask.run();
		}
	}
}
