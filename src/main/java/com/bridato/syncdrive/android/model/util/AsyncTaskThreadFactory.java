/*
 * Makes numbered worker threads for the tasks.
 */
package com.bridato.syncdrive.android.model.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names the pool's threads "AsyncTask #n". */
class AsyncTaskThreadFactory implements ThreadFactory {
	private final AtomicInteger count = new AtomicInteger(1);

	@Override
	public Thread newThread(Runnable runnable) {
		// The atomic counter starts at 1, so the first thread is "AsyncTask #1" and the next "#2",
		// even when threads are made at once.
		return new Thread(runnable, "AsyncTask #" + count.getAndIncrement());
	}
}
