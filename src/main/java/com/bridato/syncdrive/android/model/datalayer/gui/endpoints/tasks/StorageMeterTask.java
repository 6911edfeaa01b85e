/*
 * Fetches storage usage from the usage manager and delivers it to a GUI callback. When the fetch
 * fails, onPostExecute calls onError with the kept exception. Constructing a task stamps a static
 * timestamp that every instance shares and that getLastUpdateTime returns.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.UsageManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.Usage;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.util.Log;

import javax.inject.Inject;

public class StorageMeterTask
        extends AsyncTask<Void, Void, Usage> {

    @Inject
    public StorageMeterTask(Log log,
                    UsageManager usageManager, GuiCallback<Usage> callback) {
        super(log);
        this.usageManager = usageManager;
        this.callback = callback;
        // The time is recorded when the task is built, not when usage arrives, so it marks the
        // latest task created even if that task's fetch fails.
        lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    protected void onPostExecute(Usage usage) {
        // A null callback drops the result.
        if (callback != null) {
            if (usage != null) {
                callback.onSuccess(usage);
            } else {
                callback.onError(lastException);
            }
        }
    }

    @Override
    protected Usage doInBackground(Void[] params) {
        return fetchUsage();
    }

    private Usage fetchUsage() {
        Usage usage = null;
        try {
            usage = usageManager.getUsage(false);
        } catch (Exception e) {
            // usage stays null, which makes onPostExecute report the error.
            lastException = e;
        }
        return usage;
    }

    private final UsageManager usageManager;

    private final GuiCallback<Usage> callback;

    public static long getLastUpdateTime() {
        return lastUpdateTime;
    }

    private Exception lastException = null;

    /**
     * Static, so one value is shared by all instances, and volatile, so a read sees the latest
     * write. It stays 0 until the first task is constructed.
     */
    private volatile static long lastUpdateTime = 0;
}
