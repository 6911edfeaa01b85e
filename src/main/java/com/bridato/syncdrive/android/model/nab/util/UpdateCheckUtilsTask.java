/*
 * A background update-check task whose background step reads a resource flag and always yields
 * false. onPostExecute then passes that result to the optional callback on the result thread. The
 * constructor only stores its arguments and hands the log to the project's AsyncTask base class.
 */
package com.bridato.syncdrive.android.model.nab.util;

import android.content.Context;
import android.content.res.Resources;

import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

public class UpdateCheckUtilsTask extends AsyncTask<Void, Void, Boolean> {

	private static final String LOG_TAG = "UpdateCheckUtilsTask";

	private final NabManager mNabManager;
	private final Resources mResources;
	private final SyncUtils.UpdateCheckCallback callback;
	private final boolean isBgUpdateCheck;

	public UpdateCheckUtilsTask(final Log log, final Context appContext,
			final SyncUtils.UpdateCheckCallback callback,
			final boolean isBgUpdate, final Resources resources,
			final NabManager nabManager) {
		super(log);
		this.callback = callback;
		mNabManager = nabManager;
		isBgUpdateCheck = isBgUpdate;
		mResources = resources;
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		// the flag is read, but no update check is performed either way
		mResources.getBoolean(R.bool.m);
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (callback != null) {
			// A null result is mapped to false, so the callback always gets a plain boolean. With
			// no callback set, the result is dropped.
			callback.onUpdateCheckResult(result != null ? result : false);
		}

	}
}
