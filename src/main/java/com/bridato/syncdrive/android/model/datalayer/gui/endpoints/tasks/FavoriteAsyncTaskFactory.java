package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.containers.DescriptionItem;

import java.util.List;

/** Makes the tasks that mark items as favorites, or unmark them. */
public interface FavoriteAsyncTaskFactory {

    AsyncTask createTask(List<DescriptionItem> items, boolean favorite, GuiCallback<Object> callback);
}
