package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;

/** Makes the tasks that count the messages and calls kept on the server. */
public interface MessageCountTaskFactory {

    MessageCountTask create(GuiCallback<MessagesCounts> callback);
}
