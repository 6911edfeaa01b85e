package com.bridato.syncdrive.android.model.util;

/** Starts a wrapper's background work from the UI thread. */
class AsyncTaskWrapperStartRunnable implements Runnable {
	private final AsyncTaskWrapper wrapper;

	AsyncTaskWrapperStartRunnable(AsyncTaskWrapper wrapper) {
		this.wrapper = wrapper;
	}

	@Override
	public void run() {
		wrapper.worker = new AsyncTaskWrapper$AsyncTaskWorker(wrapper, wrapper.log);
		wrapper.worker.execute();
	}
}
