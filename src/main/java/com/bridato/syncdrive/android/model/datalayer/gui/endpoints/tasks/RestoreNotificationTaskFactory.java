package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;

/** Makes the tasks that tell the user, once, that the cloud holds something to restore. */
public interface RestoreNotificationTaskFactory {

    RestoreNotificationTask create(GuiCallback<Boolean> callback);
}
