/*
 * Builds storage-meter tasks: the injected logger and usage manager are kept once and passed, with
 * the caller's callback, to a new StorageMeterTask on each create call.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.UsageManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.Usage;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.minonia.util.Log;

import javax.inject.Inject;

public class StorageMeterTaskFactoryImpl implements StorageMeterTaskFactory {

    private final Log log;
    private final UsageManager usageManager;

    @Inject
    public StorageMeterTaskFactoryImpl(Log log, UsageManager usageManager) {
        this.log = log;
        this.usageManager = usageManager;
    }

    @Override
    public final StorageMeterTask create(GuiCallback<Usage> callback) {
        return new StorageMeterTask(log, usageManager, callback);
    }
}
