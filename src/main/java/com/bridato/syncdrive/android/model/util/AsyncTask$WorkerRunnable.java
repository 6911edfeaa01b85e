package com.bridato.syncdrive.android.model.util;

import java.util.concurrent.Callable;

/** The background work of an AsyncTask, holding the params that execute was given. */
abstract class AsyncTask$WorkerRunnable<Params, Result> implements Callable<Result> {
	Params[] params;
}
