/*
 * A single-use background task on a shared static thread pool. execute moves the task from PENDING
 * to RUNNING, runs onPreExecute on the calling thread, stores the parameters in the worker and
 * submits the future to the pool. When the future completes, it posts a result or cancel message
 * through the shared sHandler, and publishProgress posts progress messages the same way. finish
 * turns a cancelled task's result into null, calls onPostExecute and marks the task FINISHED.
 * Subclasses supply doInBackground and may override the empty hooks.
 */
package com.bridato.syncdrive.android.model.util;

import android.annotation.SuppressLint;
import android.os.Build;

import com.minonia.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@SuppressLint("NewApi")
public abstract class AsyncTask<Params, Progress, Result> {
	private static final String LOG_TAG = "AsyncTask";
	private static final int CORE_POOL_SIZE = 5;
	private static final int MAXIMUM_POOL_SIZE = 128;
	private static final int KEEP_ALIVE = 60;

	private static final BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue(10);
	private static final ThreadFactory sThreadFactory = new AsyncTaskThreadFactory();
	/**
	 * Pool sizing: up to 5 core threads run tasks, and further tasks wait in the 10-slot queue;
	 * once the queue is full, extra threads are started up to 128. With 5 busy and 10 queued, a
	 * 16th task starts a sixth thread. When 128 threads are busy and the queue is full,
	 * DiscardOldestPolicy silently drops the oldest queued task, so that task never finishes.
	 */
	private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
			KEEP_ALIVE, TimeUnit.SECONDS, sWorkQueue, sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

	private final AsyncTask$WorkerRunnable<Params, Result> mWorker;
	private final FutureTask<Result> mFuture;
	protected final Log mLog;
	private static final int MESSAGE_POST_RESULT = 1;
	private static final int MESSAGE_POST_PROGRESS = 2;
	private static final int MESSAGE_POST_CANCEL = 3;

	static final AsyncTask$InternalHandler sHandler = new AsyncTask$InternalHandler((byte) 0);

	/**
	 * volatile, so a status written on one thread is seen by getStatus on another.
	 */
	private volatile AsyncTask$Status mStatus = AsyncTask$Status.PENDING;

	static {
		// allowCoreThreadTimeOut needs API 9; with it, idle core threads also exit after the
		// 60-second keep-alive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			sExecutor.allowCoreThreadTimeOut(true);
		}
	}

	public final AsyncTask$Status getStatus() {
		return this.mStatus;
	}

	public AsyncTask(Log log) {
		this.mLog = log;
		this.mWorker = new AsyncTaskCallable(this);
		this.mFuture = new AsyncTaskFuture(this, this.mWorker);
	}

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... paramsArray);

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... progressArray) {
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return this.mFuture.isCancelled();
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return this.mFuture.cancel(mayInterruptIfRunning);
	}

	public final Result get() throws InterruptedException, ExecutionException {
		return this.mFuture.get();
	}

	public final Result get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		return this.mFuture.get(timeout, unit);
	}

	public AsyncTask<Params, Progress, Result> execute(Params... params) {
		// Only PENDING passes, so each instance can be executed once.
		if (this.mStatus != AsyncTask$Status.PENDING) {
			switch (this.mStatus) {
			case RUNNING:
				throw new IllegalStateException("Cannot execute task: the task is already running.");
			case FINISHED:
				throw new IllegalStateException(
						"Cannot execute task: the task has already been executed (a task can be executed only once)");
			default:
				break;
			}
		}

		this.mStatus = AsyncTask$Status.RUNNING;
		// onPreExecute runs before the parameters are set and before the future is queued.
		this.onPreExecute();
		this.mWorker.params = params;
		sExecutor.execute(this.mFuture);
		return this;
	}

	protected final void publishProgress(Progress... values) {
		// Code 2 is MESSAGE_POST_PROGRESS; the values are wrapped together with this task.
		sHandler.obtainMessage(2, new AsyncTask$AsyncTaskResult(this, values)).sendToTarget();
	}

	final void finish(Result result) {
		// A cancelled task always hands null to onPostExecute, whatever doInBackground returned.
		if (this.isCancelled()) {
			result = null;
		}

		this.onPostExecute(result);
		this.mStatus = AsyncTask$Status.FINISHED;
	}

}
