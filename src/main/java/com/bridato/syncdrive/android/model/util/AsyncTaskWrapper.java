/*
 * Holds a background Runnable and a follow-up Runnable, and on construction posts a start runnable
 * to the given Activity's UI thread or to the given Handler. runOnUi posts a second runnable the
 * same way.
 */
package com.bridato.syncdrive.android.model.util;

import android.app.Activity;
import android.os.Handler;

import com.minonia.util.Log;

public class AsyncTaskWrapper {
	AsyncTaskWrapper$AsyncTaskWorker worker;
	final Runnable backgroundTask;
	final Runnable postExecuteTask;
	private final Activity activity;
	private final Handler handler;
	final Log log;

	public AsyncTaskWrapper(Log log, Activity activity, Runnable backgroundTask, Runnable postExecuteTask) {
		this(log, activity, null, backgroundTask, postExecuteTask);
	}

	public AsyncTaskWrapper(Log log, Handler handler, Runnable backgroundTask, Runnable postExecuteTask) {
		this(log, null, handler, backgroundTask, postExecuteTask);
	}

	/**
	 * Each public constructor passes exactly one of activity or handler; if both were set,
	 * activity would take precedence.
	 */
	private AsyncTaskWrapper(Log log, Activity activity, Handler handler, Runnable backgroundTask,
			Runnable postExecuteTask) {
		this.log = log;
		this.activity = activity;
		this.handler = handler;
		this.backgroundTask = backgroundTask;
		this.postExecuteTask = postExecuteTask;
		AsyncTaskWrapperStartRunnable startRunnable = new AsyncTaskWrapperStartRunnable(this);
		// With both activity and handler null, nothing is posted and the start runnable never
		// runs.
		if (this.activity != null)
			this.activity.runOnUiThread(startRunnable);
		else if (this.handler != null)
			this.handler.post(startRunnable);
	}

	/**
	 * Uses the same activity-then-handler choice as the constructor, and likewise posts nothing
	 * when both are null.
	 */
	public final void runOnUi() {
		AsyncTaskWrapperRunOnUiRunnable runnable = new AsyncTaskWrapperRunOnUiRunnable(this);
		if (this.activity != null)
			this.activity.runOnUiThread(runnable);
		else if (this.handler != null)
			this.handler.post(runnable);
	}
}
