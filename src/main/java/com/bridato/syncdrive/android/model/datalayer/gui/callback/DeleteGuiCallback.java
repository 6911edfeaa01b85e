package com.bridato.syncdrive.android.model.datalayer.gui.callback;

import android.os.Bundle;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;

/**
 * GuiCallback of a delete that is also told of each deleted item.
 */
public interface DeleteGuiCallback extends GuiCallback<Path> {

    void onDeleted(Path path);

    void onDeletedWithResult(Path path, Bundle resultArguments);
}
