package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;

/** Makes the tasks that run one command (its number) on the play-now queue. */
public interface PlayNowTaskFactory {

    PlayNowTask create(GuiCallback<Object> callback, int command);
}
