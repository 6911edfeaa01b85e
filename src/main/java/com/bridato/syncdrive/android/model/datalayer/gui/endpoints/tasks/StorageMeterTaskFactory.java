package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.Usage;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;

/** Makes the tasks that read the user's storage usage; a null callback only refreshes it. */
public interface StorageMeterTaskFactory {

    StorageMeterTask create(GuiCallback<Usage> callback);
}
